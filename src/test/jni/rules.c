/* The rules, called directly on a 1100 x 900 surface: cards 100 x 150 pixels; then the drawing,
 * in an offscreen OpenGL ES 1.1 context from Mesa's EGL. */
#include <EGL/egl.h>
#include <EGL/eglext.h>
#include <fcntl.h>
#include <stdio.h>
#include "../../main/jni/tripeaks.c"

static int passed, failed;
#define CHECK(c) ((c) ? passed++ : (failed++, printf("FAILED line %d: %s\n", __LINE__, #c)))

static void tap(int s) /* the top of a slot, where no card of the next row lies */
{
    Java_bravarex_Tripeaks_DemoGLSurfaceView_nativeTouch(NULL, NULL, LEFT(slotx[s]) + cw / 2, TOP(sloty[s]) + 1);
}

static void tap_stock(void) { Java_bravarex_Tripeaks_DemoGLSurfaceView_nativeTouch(NULL, NULL, STOCKX + 1, STOCKY + 1); }

static int uncovered(void)
{
    int s, n = 0;
    for (s = 0; s < 28; s++)
        n += !covered(s);
    return n;
}

/* Draws a frame and gives the colour at (x, y), y down, as 0xRRGGBB. */
static unsigned pixel(int x, int y)
{
    unsigned char p[4];
    Java_bravarex_Tripeaks_DemoRenderer_nativeRender(NULL, NULL);
    glReadPixels(x, 899 - y, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, p);
    return p[0] << 16 | p[1] << 8 | p[2];
}

static void draw(void)
{
    static const char *const raw[4] = {"cards", "vintagescarlet", "redtile", "purpletile"};
    EGLint want[] = {EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT, EGL_RED_SIZE, 8,
                     EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_NONE};
    EGLint size[] = {EGL_WIDTH, 1100, EGL_HEIGHT, 900, EGL_NONE}, es1[] = {EGL_CONTEXT_CLIENT_VERSION, 1, EGL_NONE};
    EGLDisplay d = eglGetPlatformDisplay(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, NULL);
    EGLConfig config;
    EGLSurface surface;
    int fd[4], s, n, suit[4] = {0x2e7d32, 0xef6c00, 0xd81b60, 0x1565c0};
    char path[64];
    CHECK(eglInitialize(d, NULL, NULL) && eglChooseConfig(d, want, &config, 1, &n) && n == 1);
    surface = eglCreatePbufferSurface(d, config, size);
    CHECK(eglMakeCurrent(d, surface, surface, eglCreateContext(d, config, EGL_NO_CONTEXT, es1)));
    for (s = 0; s < 4; s++) {
        sprintf(path, "src/main/res/raw/%s.png", raw[s]);
        fd[s] = open(path, O_RDONLY);
    }
    Java_bravarex_Tripeaks_DemoRenderer_nativeLoadTextures(NULL, NULL, fd[0], 0, lseek(fd[0], 0, SEEK_END), fd[1], 0,
        lseek(fd[1], 0, SEEK_END), fd[2], 0, lseek(fd[2], 0, SEEK_END), fd[3], 0, lseek(fd[3], 0, SEEK_END));
    chosen = 0;
    deal();
    Java_bravarex_Tripeaks_DemoRenderer_nativeInit(NULL, NULL);
    Java_bravarex_Tripeaks_DemoRenderer_nativeResize(NULL, NULL, 1100, 900);
    lighting = strategy = 0;
    Java_bravarex_Tripeaks_DemoRenderer_setBackground(NULL, NULL, 0);
    CHECK(pixel(10, 10) == 0xa8402a); /* the empty table, in the tile's colour */
    Java_bravarex_Tripeaks_DemoRenderer_setBackground(NULL, NULL, 2);
    CHECK(pixel(10, 10) == 0x5b2a86);
    /* Slot 0 is covered: a back, then its face. A card's top right holds neither rank nor suit. */
    CHECK(pixel(285, 60) == 0x6d4c41);
    strategy = 1;
    CHECK(pixel(285, 60) == suit[table[0] / 13]);
    CHECK(pixel(WASTEX + 85, STOCKY + 10) == suit[waste / 13]);
    lighting = 1;
    CHECK(pixel(10, 10) != 0x5b2a86);
}

int main(void)
{
    int s, five[5] = {50, 40, 30, 20, 10}, open[3] = {10, 3, 7}; /* uncovered at the deal */
    Java_bravarex_Tripeaks_DemoRenderer_nativeResize(NULL, NULL, 1100, 900);
    for (chosen = 0; chosen < 3; chosen++) {
        deal();
        CHECK(uncovered() == open[chosen] && nstock == 23 && waste >= 0);
    }

    /* Classic: slot 9 (row 2) lies under slots 18 and 19 (row 3). */
    chosen = 0;
    deal();
    waste = 12; /* King of clubs */
    table[9] = 0;
    table[18] = 13;
    table[19] = 14;
    table[20] = 31;
    tap(9);
    tap(20);
    CHECK(table[9] == 0 && table[20] == 31 && score == 0); /* covered; not a neighbour */
    tap(18);
    CHECK(table[18] < 0 && waste == 13 && score == 1); /* an Ace on a King */
    tap(19);
    tap(9);
    CHECK(table[9] < 0 && waste == 0 && score == 6); /* the run goes on: 1 + 2 + 3 */
    tap_stock();
    CHECK(nstock == 22 && waste == stock[22] && !over);
    table[21] = (waste + 1) % 13;
    tap(21);
    CHECK(table[21] < 0 && score == 7); /* the stock card began a new run */

    s = background;
    Java_bravarex_Tripeaks_DemoGLSurfaceView_nativeTouch(NULL, NULL, WASTEX + 1, STOCKY + 1);
    CHECK(background == s);
    Java_bravarex_Tripeaks_DemoGLSurfaceView_nativeTouch(NULL, NULL, 1, 1);
    CHECK(background == (s + 1) % 3);

    /* The stock runs out with no card to play: the score enters the five best, in order. */
    memcpy(best, five, sizeof best);
    high = 45;
    score = 35;
    for (s = 0; s < 28; s++)
        table[s] = 6;
    nstock = 1;
    stock[0] = 0;
    tap_stock();
    CHECK(over && high == 45 && best[1] == 40 && best[2] == 35 && best[3] == 30 && best[4] == 20);
    CHECK(Java_bravarex_Tripeaks_Tripeaks_backPressed(NULL, NULL) == 0 && !over && nstock == 23 && !score);
    CHECK(Java_bravarex_Tripeaks_Tripeaks_backPressed(NULL, NULL) == 1);

    /* The last table card ends the game with stock left; a tap then deals anew. */
    for (s = 0; s < 27; s++)
        table[s] = -1;
    table[27] = (waste + 1) % 13;
    score = 50;
    tap(27);
    CHECK(over && high == 51 && best[0] == 51 && best[1] == 50);
    tap_stock();
    CHECK(!over && nstock == 23 && table[0] >= 0 && !score);

    draw();
    printf("rules and drawing: %d passed, %d failed\n", passed, failed);
    return failed != 0;
}
