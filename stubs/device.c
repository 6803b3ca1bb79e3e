/*
 * STAND-IN for the native scanner/scale library (CSJPOSScanner64 / CSJPOSScale64) and the
 * device behind it, which can't be had here. It implements the native methods of both
 * com.motorola.jpos.jni.scanner.JCoreScanner and com.motorola.jpos.jni.scale.JCoreScanner and
 * simulates one attached scanner with a built-in scale (scanner ID 1).
 *
 * Environment:
 *   DEVICE_SERIAL  serial number reported by GetScanners (default SIM0001)
 *   DEVICE_MODEL   model number reported by GetScanners (default SIM-SCANNER)
 *   DEVICE_EVENTS  text file of what happens at the device (default device-events.txt);
 *                  lines appended to it are read while the program runs:
 *                    scan <datatype> <data>   a barcode read (datatype: decimal symbology code)
 *                    weight <kilograms>       what lies on the platter
 *                    detach / attach          the device is unplugged / plugged in
 *                  Lines already in the file when the library starts only set the state: their
 *                  scans are not delivered.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SCANNER_ID 1
#define OP_REGISTER 1001
#define OP_UNREGISTER 1002
#define OP_CLAIM 1101
#define OP_RELEASE 1102
#define OP_ENABLE 1201
#define OP_DISABLE 1202
#define OP_ATTR_GETALL 5000
#define OP_ATTR_GET 5001
#define OP_ATTR_GETNEXT 5002
#define OP_ATTR_SET 5004
#define OP_ATTR_STORE 5005
#define OP_SERIAL_SETTINGS 6101
#define OP_READ_WEIGHT 7001
#define OP_ZERO_SCALE 7002
#define ATTR_SCALE 6017
#define SUBSCRIBE_BARCODE 1
#define MAX_QUEUE 64
#define MAX_ATTRS 16

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initiated = 0;
static long offset = 0;
static int attached = 1, claimed = 0, enabled = 0, subscriptions = 0;
static double weight = 0, zero = 0;
static char *scans[MAX_QUEUE];
static int scanTypes[MAX_QUEUE], scanCount = 0;
static int pnp[MAX_QUEUE], pnpCount = 0;

static struct { int id; char type[4]; char value[128]; } attrs[MAX_ATTRS] = {
    {1, "F", "True"}, {2, "F", "True"}, {3, "F", "False"}, {156, "B", "5"},
    {ATTR_SCALE, "A", "1"},
};
static int attrCount = 5;

static const char *env(const char *name, const char *def)
{
    const char *v = getenv(name);
    return v && *v ? v : def;
}

/* Applies the lines appended to the events file since the last call. */
static void poll_events(int deliver)
{
    FILE *f = fopen(env("DEVICE_EVENTS", "device-events.txt"), "r");
    if (!f) return;
    fseek(f, offset, SEEK_SET);
    static char line[8192];
    while (fgets(line, sizeof line, f)) {
        size_t n = strlen(line);
        if (n == 0 || line[n - 1] != '\n') break; /* a line still being written */
        offset += (long) n;
        line[--n] = 0;
        if (n && line[n - 1] == '\r') line[--n] = 0;
        if (strncmp(line, "scan ", 5) == 0) {
            char *data = strchr(line + 5, ' ');
            if (!deliver || !data || scanCount == MAX_QUEUE) continue;
            scanTypes[scanCount] = atoi(line + 5);
            scans[scanCount++] = strdup(data + 1);
        } else if (strncmp(line, "weight ", 7) == 0) {
            weight = atof(line + 7);
        } else if (strcmp(line, "detach") == 0 || strcmp(line, "attach") == 0) {
            attached = line[0] == 'a';
            if (deliver && pnpCount < MAX_QUEUE) pnp[pnpCount++] = attached ? 0 : 1;
        }
    }
    fclose(f);
}

static void set_string(JNIEnv *e, jobject o, const char *field, const char *value)
{
    jfieldID id = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), field, "Ljava/lang/String;");
    (*e)->SetObjectField(e, o, id, (*e)->NewStringUTF(e, value));
}

static char *get_string(JNIEnv *e, jobject o, const char *field)
{
    jfieldID id = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), field, "Ljava/lang/String;");
    jstring s = (jstring) (*e)->GetObjectField(e, o, id);
    if (!s) return strdup("");
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    char *copy = strdup(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return copy;
}

static void set_long(JNIEnv *e, jobject o, const char *field, jlong value)
{
    (*e)->SetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), field, "J"), value);
}

static void set_int(JNIEnv *e, jobject o, const char *field, jint value)
{
    (*e)->SetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), field, "I"), value);
}

/* The integer after the first occurrence of tag in xml, or -1. */
static int int_after(const char *xml, const char *tag)
{
    const char *p = strstr(xml, tag);
    return p ? atoi(p + strlen(tag)) : -1;
}

static int find_attr(int id)
{
    for (int i = 0; i < attrCount; i++)
        if (attrs[i].id == id) return i;
    return -1;
}

static void append_attr(char *out, int i)
{
    sprintf(out + strlen(out), "<attribute><id>%d</id><datatype>%s</datatype><value>%s</value></attribute>",
            attrs[i].id, attrs[i].type, attrs[i].value);
}

/* Runs one RSM attribute command; returns the status. */
static int attributes(int opcode, const char *in, char *out)
{
    char list[4096] = "";
    const char *p = strstr(in, "<attrib_list>");
    p = p ? p + strlen("<attrib_list>") : "";
    if (opcode == OP_ATTR_GETALL) {
        for (int i = 0; i < attrCount; i++) append_attr(list, i);
    } else if (opcode == OP_ATTR_GET || opcode == OP_ATTR_GETNEXT) {
        for (const char *q = p; *q && *q != '<'; q = strchr(q, ',') ? strchr(q, ',') + 1 : "") {
            int i = find_attr(atoi(q));
            if (opcode == OP_ATTR_GETNEXT) i = i + 1 < attrCount ? i + 1 : -1;
            if (i < 0) return 1;
            append_attr(list, i);
        }
    } else {
        for (const char *q = strstr(p, "<attribute>"); q; q = strstr(q + 1, "<attribute>")) {
            int i = find_attr(int_after(q, "<id>"));
            const char *v = strstr(q, "<value>"), *end = v ? strstr(v, "</value>") : NULL;
            if (i < 0 || !end || end - v - 7 >= (long) sizeof attrs[i].value) return 1;
            memcpy(attrs[i].value, v + 7, end - v - 7);
            attrs[i].value[end - v - 7] = 0;
        }
    }
    sprintf(out, "<outArgs><scannerID>%d</scannerID><arg-xml><response><opcode>%d</opcode>"
            "<attrib_list>%s</attrib_list></response></arg-xml></outArgs>", SCANNER_ID, opcode, list);
    return 0;
}

static int scanners_xml(char *out)
{
    if (!attached) {
        strcpy(out, "<scanners></scanners>");
        return 0;
    }
    sprintf(out, "<scanners><scanner type=\"SNAPI\"><scannerID>%d</scannerID><serialnumber>%s</serialnumber>"
            "<modelnumber>%s</modelnumber><port>USB</port></scanner></scanners>",
            SCANNER_ID, env("DEVICE_SERIAL", "SIM0001"), env("DEVICE_MODEL", "SIM-SCANNER"));
    return 1;
}

static jint initiate(JNIEnv *e, jobject self)
{
    pthread_mutex_lock(&lock);
    if (!initiated) poll_events(0);
    initiated = 1;
    pthread_mutex_unlock(&lock);
    return 1;
}

static jint get_scanners(JNIEnv *e, jobject self, jobject args)
{
    char xml[1024];
    pthread_mutex_lock(&lock);
    poll_events(1);
    int count = scanners_xml(xml);
    pthread_mutex_unlock(&lock);
    jintArray ids = (*e)->NewIntArray(e, count);
    jint id = SCANNER_ID;
    if (count) (*e)->SetIntArrayRegion(e, ids, 0, 1, &id);
    (*e)->SetObjectField(e, args, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, args), "scannerIDs", "[I"), ids);
    set_int(e, args, "scannerCount", count);
    set_string(e, args, "outXml", xml);
    set_long(e, args, "status", 0);
    return 0;
}

static jint open_core(JNIEnv *e, jobject self, jobject args)
{
    set_long(e, args, "status", 0);
    return 0;
}

static jint close_core(JNIEnv *e, jobject self, jobject args)
{
    set_long(e, args, "status", 0);
    return 0;
}

static jint exec_command(JNIEnv *e, jobject self, jobject args)
{
    jint opcode = (*e)->GetIntField(e, args, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, args), "opcode", "I"));
    char *in = get_string(e, args, "inXml");
    char out[8192];
    int status = 0;
    out[0] = 0;
    pthread_mutex_lock(&lock);
    poll_events(1);
    int known = attached && int_after(in, "<scannerID>") == SCANNER_ID;
    if (opcode == OP_REGISTER || opcode == OP_UNREGISTER) {
        /* <arg-int>count</arg-int><arg-int>a,b,...</arg-int> */
        const char *list = strstr(in, "</arg-int><arg-int>");
        int mask = 0;
        for (const char *q = list ? list + 19 : ""; *q && *q != '<'; q = strchr(q, ',') ? strchr(q, ',') + 1 : "")
            mask |= atoi(q);
        subscriptions = opcode == OP_REGISTER ? subscriptions | mask : subscriptions & ~mask;
    } else if (!known) {
        status = 1;
    } else if (opcode == OP_CLAIM || opcode == OP_RELEASE) {
        claimed = opcode == OP_CLAIM;
    } else if (opcode == OP_ENABLE || opcode == OP_DISABLE) {
        enabled = opcode == OP_ENABLE;
    } else if (opcode == OP_SERIAL_SETTINGS) {
        status = 0;
    } else if (opcode == OP_ATTR_GETALL || opcode == OP_ATTR_GET || opcode == OP_ATTR_GETNEXT
               || opcode == OP_ATTR_SET || opcode == OP_ATTR_STORE) {
        status = attributes(opcode, in, out);
    } else if (opcode == OP_READ_WEIGHT) {
        sprintf(out, "<outArgs><scannerID>%d</scannerID><arg-xml><weight>%.3f</weight>"
                "<weight_mode>Metric</weight_mode></arg-xml></outArgs>", SCANNER_ID, weight - zero);
    } else if (opcode == OP_ZERO_SCALE) {
        zero = weight;
    } else {
        status = 1;
    }
    pthread_mutex_unlock(&lock);
    free(in);
    set_string(e, args, "outXml", out);
    set_long(e, args, "status", status);
    return status;
}

static void read_events(JNIEnv *e, jobject self, jobject evt)
{
    char xml[8192 * 5 + 512];
    xml[0] = 0;
    pthread_mutex_lock(&lock);
    poll_events(1);
    if (scanCount && attached && enabled && (subscriptions & SUBSCRIBE_BARCODE)) {
        char *data = scans[0];
        int type = scanTypes[0];
        memmove(scans, scans + 1, --scanCount * sizeof scans[0]);
        memmove(scanTypes, scanTypes + 1, scanCount * sizeof scanTypes[0]);
        sprintf(xml, "<outArgs><scannerID>%d</scannerID><arg-xml><scandata><datatype>%d</datatype><datalabel>",
                SCANNER_ID, type);
        char *p = xml + strlen(xml);
        for (unsigned char *c = (unsigned char *) data; *c; c++) p += sprintf(p, "0x%02x ", *c);
        strcpy(p, "</datalabel></scandata></arg-xml></outArgs>");
        free(data);
    }
    pthread_mutex_unlock(&lock);
    set_string(e, evt, "outXml", xml);
}

static void read_pnp_events(JNIEnv *e, jobject self, jobject evt)
{
    int type = -1;
    pthread_mutex_lock(&lock);
    poll_events(1);
    if (pnpCount) {
        type = pnp[0];
        memmove(pnp, pnp + 1, --pnpCount * sizeof pnp[0]);
    }
    pthread_mutex_unlock(&lock);
    set_int(e, evt, "type", type);
}

/* Both classes load this one library (the second name is a link to it), so each native method
 * is exported under both classes' names and both drive the same simulated device. */
#define EXPORT(pkg) \
    JNIEXPORT jint JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_Initiate(JNIEnv *e, jobject s) \
    { return initiate(e, s); } \
    JNIEXPORT jint JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_GetScanners(JNIEnv *e, jobject s, jobject a) \
    { return get_scanners(e, s, a); } \
    JNIEXPORT jint JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_Open(JNIEnv *e, jobject s, jobject a) \
    { return open_core(e, s, a); } \
    JNIEXPORT jint JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_Close(JNIEnv *e, jobject s, jobject a) \
    { return close_core(e, s, a); } \
    JNIEXPORT jint JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_ExecCommand(JNIEnv *e, jobject s, jobject a) \
    { return exec_command(e, s, a); } \
    JNIEXPORT jint JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_ExecCommandAsync(JNIEnv *e, jobject s, jobject a) \
    { return exec_command(e, s, a); } \
    JNIEXPORT void JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_readEvents(JNIEnv *e, jobject s, jobject a) \
    { read_events(e, s, a); } \
    JNIEXPORT void JNICALL Java_com_motorola_jpos_jni_##pkg##_JCoreScanner_readPNPEvents(JNIEnv *e, jobject s, jobject a) \
    { read_pnp_events(e, s, a); }

EXPORT(scanner)
EXPORT(scale)
