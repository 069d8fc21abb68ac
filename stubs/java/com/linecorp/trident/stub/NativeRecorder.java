// Part of the stand-in for the Trident native library (stubs/native): its JNI functions hand
// every call they get to this recorder, where a test or the start example reads them.
package com.linecorp.trident.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeRecorder {
    /** One call that reached native code: the native method's name and its arguments. */
    public static final class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return method + Arrays.deepToString(args);
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private NativeRecorder() {
    }

    /** Called from native code. */
    static synchronized void record(String method, Object[] args) {
        calls.add(new Call(method, args));
        NativeRecorder.class.notifyAll();
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The calls of one native method, in order. */
    public static synchronized List<Call> calls(String method) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls) {
            if (call.method.equals(method)) {
                result.add(call);
            }
        }
        return result;
    }

    /** Waits up to timeoutMillis for a call of the method; returns its first call, or null. */
    public static synchronized Call await(String method, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<Call> found;
        while ((found = calls(method)).isEmpty() && System.currentTimeMillis() < deadline) {
            NativeRecorder.class.wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
