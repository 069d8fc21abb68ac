/*
 * Stand-in for a Trident dependency or module library (the real native libraries can't be had
 * here). It only has to load; the JNI functions live in trident.c, the main library.
 */
int trident_stub_module_loaded = 1;
