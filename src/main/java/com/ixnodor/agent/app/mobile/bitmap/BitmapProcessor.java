/*
 * Times Android bitmap decoding for monitoring. Each static method mirrors one BitmapFactory
 * decode overload and adds the caller's class and method names as two trailing parameters. Every
 * call first asks the ConfigModel singleton whether collection flag 18 is on; if it is off, the
 * call just delegates. If it is on, the call reads IxnodorTimer before and after the decode and
 * hands the start time, the elapsed milliseconds and both names to InteractionManager under the
 * type "image". The class keeps no state, so the flag is checked on every call and a change
 * applies from the next decode.
 */
package com.ixnodor.agent.app.mobile.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Wraps the BitmapFactory decode methods and records the decode time as an "image" event.
 */
public class BitmapProcessor extends BitmapFactory {

    /**
     * Decodes length bytes of data starting at offset. The two extra String parameters keep this
     * signature distinct from the inherited BitmapFactory method, so the base overload is not
     * hidden.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, String className, String methodName) {

        // With collection off, no timer is read and no event is written, so the only added cost is
        // the config lookup.
        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeByteArray(data, offset, length);
        }

        // The decode sits between the two timer reads, so the duration covers only BitmapFactory's
        // work; reads of 1000 and 1042, for example, give a 42 ms event.
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        // An event is still inserted when the decode returns null for data it cannot decode. If
        // the decode throws, the exception propagates before this line and nothing is recorded.
        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * Same as the three-argument form but passes opts through; Options resolves to
     * BitmapFactory.Options because this class extends BitmapFactory.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, Options opts, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeByteArray(data, offset, length, opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * The path goes to BitmapFactory unchanged, so an unreadable file gives a null bitmap that is
     * still timed and logged.
     */
    public static Bitmap decodeFile(String pathName, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeFile(pathName);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * If opts asks only for bounds, the returned bitmap is null, yet an event for that shorter
     * decode is still recorded.
     */
    public static Bitmap decodeFile(String pathName, Options opts, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeFile(pathName, opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * The descriptor is neither opened nor closed here and stays owned by the caller.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeFileDescriptor(fd);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * outPadding and opts are passed through as given, so any padding BitmapFactory writes reaches
     * the caller's Rect.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, Options opts, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * The measured time includes the resource lookup that BitmapFactory performs for the id.
     */
    public static Bitmap decodeResource(Resources res, int id, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeResource(res, id);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int id, Options opts, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeResource(res, id, opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * The stream is already open on a resource whose density value describes it; it is not closed
     * here.
     */
    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, Options opts, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    /**
     * The stream stays open and owned by the caller, and the measured time includes reading it.
     */
    public static Bitmap decodeStream(InputStream is, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeStream(is);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, Options opts, String className, String methodName) {

        if (!ConfigModel.getInstance().isCollect(18)) {
            return BitmapFactory.decodeStream(is, outPadding, opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
        long endTime = IxnodorTimer.getIxnodorTimeMilli();

        InteractionManager.insertCommonEvent(startTime, endTime - startTime, className, methodName, "image");

        return bitmap;
    }
}
