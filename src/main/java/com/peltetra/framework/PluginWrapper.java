/*
 * Keeps process-wide static state: the context Wrapper reads its config with, a Handler on the
 * main looper, and a list of IActivityCallback objects that only grows. Each lifecycle method
 * walks a snapshot of that list in registration order, so init must run before any config lookup,
 * and plugins must register before the events they want to see.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The framework's entry: the game calls init with its activity first, and hands each of its
 * activity's calls to the static method of the same name, which passes it on to every plugin's
 * IActivityCallback.
 */
public class PluginWrapper {
    /**
     * Null until init; Wrapper.getConfig then fails and yields an empty config until init has run.
     */
    private static Context sContext;
    /**
     * Created at class load on the main looper, so posted work always runs on the main thread,
     * whichever thread posts it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final List<IActivityCallback> sActivityCallbacks = new ArrayList<>();

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Runs at once when on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; elsewhere it is only
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    public static void postOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        // No duplicate check: adding the same callback twice delivers every event to it twice.
        sActivityCallbacks.add(callback);
    }

    public static String getSuportPluginId(String className) {
        // Reads plugins.<className>.id from the config, or "" when any level is missing.
        return Wrapper.getConfigParm("plugins", className, "id");
    }

    public static String getSuportPluginname(String className) {
        return Wrapper.getConfigParm("plugins", className, "name");
    }

    private static void forEachCallback(Consumer<IActivityCallback> call) {
        // Iterating a copy lets a callback register another during dispatch without
        // ConcurrentModificationException; the new one sees only later events. An exception from
        // one callback stops the rest.
        for (IActivityCallback callback : new ArrayList<>(sActivityCallbacks)) {
            call.accept(callback);
        }
    }

    public static void onCreate(Bundle savedInstanceState) {
        forEachCallback(callback -> callback.onCreate(savedInstanceState));
    }

    public static void onStart() {
        forEachCallback(IActivityCallback::onStart);
    }

    public static void onRestart() {
        forEachCallback(IActivityCallback::onRestart);
    }

    public static void onResume() {
        forEachCallback(IActivityCallback::onResume);
    }

    public static void onPause() {
        forEachCallback(IActivityCallback::onPause);
    }

    public static void onStop() {
        forEachCallback(IActivityCallback::onStop);
    }

    public static void onDestroy() {
        forEachCallback(IActivityCallback::onDestroy);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        forEachCallback(callback -> callback.onWindowFocusChanged(hasFocus));
    }

    public static void onBackPressed() {
        forEachCallback(IActivityCallback::onBackPressed);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        forEachCallback(callback -> callback.onConfigurationChanged(newConfig));
    }

    public static void onSaveInstanceState(Bundle outState) {
        forEachCallback(callback -> callback.onSaveInstanceState(outState));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        forEachCallback(callback -> callback.onActivityResult(requestCode, resultCode, data));
    }

    public static void onNewIntent(Intent intent) {
        forEachCallback(callback -> callback.onNewIntent(intent));
    }
}
