/* The game behind bravarex.Tripeaks: the deal, the rules, the score, the best scores, the
 * geometry that touch and drawing share, and the drawing in OpenGL ES 1.x. Cards are 0..51,
 * suit * 13 + rank, rank 0 the Ace. */
#include <GLES/gl.h>
#include <jni.h>
#include <png.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define J(type, cls, name) JNIEXPORT type JNICALL Java_bravarex_Tripeaks_##cls##_##name

/* Each slot's x in half card widths, rows from the top, '|' between rows. A card is covered
 * while the next row holds a card less than a card width away. */
static const char *const layouts[3] = {
    "39F|248AEG|13579BDFH|02468ACEGI",
    "02468ACEGI|13579BDFH|248AEG|39F",
    "9|8A|79B|68AC|579BD|468ACE|3579BDF",
};
static const char *const names[3] = {"classic", "mirror", "triangle"};

static int slotx[28], sloty[28], table[28], stock[23], nstock, waste; /* -1: no card */
static int chosen, score, run, over, strategy, lighting, background, high, best[5];
static int width, height, cw, ch; /* the surface and a card, in pixels */
static GLuint tex[4]; /* the card atlas, then the three background tiles */
static int side[4];   /* their widths in pixels */
static jobject activity;

/* Slots and the stock row in pixels, y down: the widest layout is ten cards. */
#define LEFT(x) ((width - 10 * cw) / 2 + (x) * cw / 2)
#define TOP(row) (cw / 2 + (row) * ch / 2)
#define STOCKX LEFT(7)
#define WASTEX LEFT(10)
#define STOCKY (TOP(8) + cw / 2)

static void deal(void)
{
    static int seeded;
    int deck[52], i, j, row = 0;
    const char *p;
    if (!seeded++)
        srand(time(NULL));
    for (i = 0; i < 52; i++) {
        j = rand() % (i + 1);
        deck[i] = deck[j];
        deck[j] = i;
    }
    for (p = layouts[chosen < 0 ? rand() % 3 : chosen], i = 0; *p; p++) {
        if (*p == '|') {
            row++;
            continue;
        }
        slotx[i] = *p <= '9' ? *p - '0' : *p - 'A' + 10;
        sloty[i] = row;
        table[i] = deck[i];
        i++;
    }
    waste = deck[28];
    for (nstock = 0; nstock < 23; nstock++)
        stock[nstock] = deck[29 + nstock];
    score = run = over = 0;
}

static int covered(int s)
{
    for (int t = 0; t < 28; t++)
        if (table[t] >= 0 && sloty[t] == sloty[s] + 1 && abs(slotx[t] - slotx[s]) < 2)
            return 1;
    return 0;
}

static int playable(int s)
{
    int d = (table[s] % 13 - waste % 13 + 13) % 13;
    return table[s] >= 0 && !covered(s) && (d == 1 || d == 12);
}

static int inside(int x, int y, int left, int top)
{
    return x >= left && x < left + cw && y >= top && y < top + ch;
}

/* Ends the game when the table is clear, or the stock is empty and no card plays; the score then
 * enters the five best, in order, and the best score. */
static void end_if_stuck(void)
{
    int s, left = 0, moves = nstock;
    for (s = 0; s < 28; s++) {
        left |= table[s] >= 0;
        moves |= playable(s);
    }
    if (left && moves)
        return;
    over = 1;
    if (score > high)
        high = score;
    for (s = 5; s > 0 && best[s - 1] < score; s--)
        if (s < 5)
            best[s] = best[s - 1];
    if (s < 5)
        best[s] = score;
}

J(void, DemoGLSurfaceView, nativeTouch)(JNIEnv *env, jclass cls, jint x, jint y)
{
    int s = 28;
    if (over) {
        deal();
        return;
    }
    while (--s >= 0 && !(table[s] >= 0 && inside(x, y, LEFT(slotx[s]), TOP(sloty[s]))))
        ;
    if (s >= 0) {
        if (playable(s)) {
            waste = table[s];
            table[s] = -1;
            score += ++run;
        }
    } else if (inside(x, y, STOCKX, STOCKY)) {
        if (nstock) {
            waste = stock[--nstock];
            run = 0;
        }
    } else if (!inside(x, y, WASTEX, STOCKY)) {
        background = (background + 1) % 3;
    }
    end_if_stuck();
}

J(void, DemoRenderer, nativeResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
    width = w;
    height = h;
    glViewport(0, 0, w, h);
    glMatrixMode(GL_PROJECTION);
    glLoadIdentity();
    glOrthof(0, w, h, 0, -1, 1);
    glMatrixMode(GL_MODELVIEW);
    cw = w / 11 < h / 9 ? w / 11 : h / 9;
    ch = cw * 3 / 2;
}

/* Reads the PNG at an fd's offset into texture i; a length of 0 is no texture. */
static void load(int i, int fd, jlong off, jlong len)
{
    png_image png = {.version = PNG_IMAGE_VERSION};
    char *data = malloc(len), *pixels = NULL;
    if (len && pread(fd, data, len, off) == len && png_image_begin_read_from_memory(&png, data, len)) {
        png.format = PNG_FORMAT_RGBA;
        pixels = malloc(PNG_IMAGE_SIZE(png));
        if (png_image_finish_read(&png, NULL, pixels, 0, NULL)) {
            glGenTextures(1, &tex[i]);
            glBindTexture(GL_TEXTURE_2D, tex[i]);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, png.width, png.height, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
            side[i] = png.width;
        }
    }
    png_image_free(&png);
    free(pixels);
    free(data);
}

J(void, DemoRenderer, nativeLoadTextures)(JNIEnv *env, jclass cls, jint fd, jlong off, jlong len, jint fd2, jlong off2,
                                         jlong len2, jint fd3, jlong off3, jlong len3, jint fd4, jlong off4, jlong len4)
{
    load(0, fd, off, len);
    load(1, fd2, off2, len2);
    load(2, fd3, off3, len3);
    load(3, fd4, off4, len4);
}

J(void, DemoRenderer, nativeInit)(JNIEnv *env, jclass cls)
{
    glEnable(GL_TEXTURE_2D);
    glEnable(GL_BLEND);
    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    glEnableClientState(GL_VERTEX_ARRAY);
    glEnableClientState(GL_TEXTURE_COORD_ARRAY);
}

/* Texture t from (u, v), du by dv of it, on a rectangle of the surface. */
static void quad(int t, int x, int y, int w, int h, float u, float v, float du, float dv)
{
    GLfloat xy[] = {x, y, x + w, y, x, y + h, x + w, y + h};
    GLfloat uv[] = {u, v, u + du, v, u, v + dv, u + du, v + dv};
    glBindTexture(GL_TEXTURE_2D, tex[t]);
    glVertexPointer(2, GL_FLOAT, 0, xy);
    glTexCoordPointer(2, GL_FLOAT, 0, uv);
    glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
}

/* The atlas has 64 x 96 cells: a row per suit, Ace to King, then the digits, then the back. */
static void cell(int col, int row, int x, int y, int w, int h)
{
    quad(0, x, y, w, h, col / 16.f, row * 96 / 1024.f, 1 / 16.f, 96 / 1024.f);
}

static void card(int c, int x, int y)
{
    cell(c < 0 ? 0 : c % 13, c < 0 ? 5 : c / 13, x, y, cw, ch);
}

static void number(int n, int right, int y)
{
    do
        cell(n % 10, 4, right -= cw / 3, y, cw / 3, ch / 3);
    while (n /= 10);
}

J(void, DemoRenderer, nativeRender)(JNIEnv *env, jclass cls)
{
    static int frame;
    int s, k = frame++ % 512, tile = 1 + background;
    float f = (k < 256 ? k : 511 - k) / 255.f; /* the mood light's swing, back and forth */
    if (lighting)
        glColor4f(1, .6f + .4f * f, 1 - .4f * f, 1);
    else
        glColor4f(1, 1, 1, 1);
    quad(tile, 0, 0, width, height, 0, 0, (float)width / side[tile], (float)height / side[tile]);
    for (s = 0; s < 28; s++)
        if (table[s] >= 0)
            card(strategy || !covered(s) ? table[s] : -1, LEFT(slotx[s]), TOP(sloty[s]));
    if (nstock)
        card(-1, STOCKX, STOCKY);
    card(waste, WASTEX, STOCKY);
    glColor4f(1, 1, 1, 1);
    number(score, STOCKX - cw / 2, STOCKY + ch / 3);
    number(high, LEFT(20), STOCKY + ch / 3);
    if (over) {
        cell(0, 5, LEFT(7), TOP(1), 3 * cw, 3 * ch);
        for (s = 0; s < 5; s++)
            number(best[s], LEFT(12), TOP(2) + s * ch / 2);
    }
}

J(void, DemoRenderer, setBackground)(JNIEnv *env, jclass cls, jint b) { background = b; }
J(jint, Tripeaks, GetBackground)(JNIEnv *env, jclass cls) { return background; }
J(void, Tripeaks, NewGame)(JNIEnv *env, jclass cls) { deal(); }
J(void, Tripeaks, SetStrategyMode)(JNIEnv *env, jclass cls, jboolean on) { strategy = on; }
J(void, Tripeaks, SetUseLighting)(JNIEnv *env, jclass cls, jboolean on) { lighting = on; }
J(void, Tripeaks, SetHighScore)(JNIEnv *env, jclass cls, jint s) { high = s; }
J(jint, Tripeaks, GetHighScore)(JNIEnv *env, jclass cls) { return high; }
J(void, Tripeaks, SetScoreWithPosition)(JNIEnv *env, jclass cls, jint s, jint p) { best[p] = s; }
J(jint, Tripeaks, GetScoreFromPosition)(JNIEnv *env, jclass cls, jint p) { return best[p]; }

/* 1 during play; over the game-over scores, a new deal and 0. */
J(jint, Tripeaks, backPressed)(JNIEnv *env, jclass cls)
{
    if (!over)
        return 1;
    deal();
    return 0;
}

/* "classic", "mirror" or "triangle"; anything else, "random", takes one of them each deal. */
J(void, Tripeaks, SetLayout)(JNIEnv *env, jclass cls, jstring name)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    for (chosen = 2; chosen >= 0 && strcmp(n, names[chosen]); chosen--)
        ;
    (*env)->ReleaseStringUTFChars(env, name, n);
}

J(void, Tripeaks, SetMainActivity)(JNIEnv *env, jclass cls, jobject a)
{
    if (activity)
        (*env)->DeleteGlobalRef(env, activity);
    activity = (*env)->NewGlobalRef(env, a);
}
