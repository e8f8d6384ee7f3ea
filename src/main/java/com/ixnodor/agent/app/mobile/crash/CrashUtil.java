/*
 * Turns native crash dump files, Java throwables and recent logcat output into text for crash
 * reports. Both dump parsers return maps with the keys jThreadName, signal and cStack, and put the
 * LINE separator after each kept line. fileReadBacktrace keeps only the backtrace section and uses
 * the static flag to track whether it is inside it. extraCallBackMessage lets the callback
 * registered in CrashManager add data to a crash bean. Read errors are logged rather than thrown,
 * so callers may get partial maps.
 */
package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CrashUtil {

    public static final String LINE = "||";

    /**
     * Set on the "backtrace:" line and cleared at the end of that section; being static, it is
     * shared by all calls.
     */
    private static boolean flag;

    private static void close(BufferedReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            CLog.e("close Exception = ", e);
        }
    }

    /**
     * Keeps every line up to "java stacktrace:" except blank ones and those framed by "***".
     * cStack is put only if reading finishes, so an open or read error can leave the map empty or
     * partial.
     */
    public static Map<String, String> fileRead(String filePath) {
        Map<String, String> map = new HashMap<>();

        BufferedReader reader = null;
        StringBuilder crashInfo = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));

            String line;
            while (null != (line = reader.readLine())) {
                if (line.trim().equals("")) {
                    continue;
                }
                if (line.trim().startsWith("***") && line.trim().endsWith("***")) {
                    continue;
                }
                if (line.trim().startsWith("java stacktrace:")) {
                    break;
                }
                // These headers are tested without trimming, so only unindented ones get the
                // marker; "backtrace:" becomes "&&backtrace:||".
                if (line.startsWith("backtrace:") || line.startsWith("build id:") || line.startsWith("logcat:")) {
                    crashInfo.append("&&").append(line).append(LINE);
                } else {
                    crashInfo.append(line).append(LINE);
                }
                // The pid line has already been appended to cStack above; continue only skips the
                // signal check for it.
                if (line.trim().startsWith("pid:")) {
                    String name = getThreadName(line);
                    CLog.i("Java ThreadName = [%s]", name);
                    map.put("jThreadName", name);
                    continue;
                }
                if (line.trim().startsWith("signal")) {
                    CLog.i("Signal = [%s]", line.trim());
                    map.put("signal", line.trim());
                }
            }
            map.put("cStack", crashInfo.toString());
        } catch (Exception e) {
            CLog.e("fileRead Exception = ", e);
        } finally {
            close(reader);
        }
        return map;
    }

    /**
     * Unlike fileRead, keeps only the lines after "backtrace:" with edge spaces stripped. cStack
     * is put after the finally block, so it is always present, possibly empty. The file is read
     * twice, because printCStack logs it first.
     */
    public static Map<String, String> fileReadBacktrace(String strFilePath) {
        printCStack(strFilePath);

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        Map<String, String> map = new HashMap<>();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(strFilePath)));
            String line = reader.readLine();
            while (line != null) {
                if (line.startsWith("pid:")) {
                    CLog.d("linear---> [%s]", line);
                    CLog.d("getThreadName---> ", getThreadName(line));
                    map.put("jThreadName", getThreadName(line));
                }
                if (line.startsWith("signal")) {
                    CLog.d("linear---> " + line);
                    map.put("signal", strTrim(line));
                }
                // 判断C代码起始点
                if (line.equals("backtrace:")) {
                    flag = true;
                    // Reading the next line before the break leaves the marker itself out of
                    // cStack.
                    line = reader.readLine();
                    break;
                }
                // 继续查找
                line = reader.readLine();
            }
            //判断C代码终点
            while (line != null) {
                // An exact "build id:" or an empty line ends the section, and flag is never set
                // again, so later lines are read but not kept.
                if (line.equals("build id:") || line.equals("")) {
                    flag = false;
                }
                if (flag) {
                    builder.append(strTrim(line)).append(LINE);
                }
                line = reader.readLine();
            }
        } catch (Throwable e) {
            CLog.e("file read error", e);
        } finally {
            close(reader);
        }
        map.put("cStack", builder.toString());
        CLog.d("word --> " + builder.toString());
        return map;
    }

    /**
     * Logs the file in chunks of about 4000 characters: a chunk is flushed when the next line
     * would push it past 4000, though the "\r\n" added after each line is not counted. With 3990
     * characters buffered, a 20-character line is placed in a new chunk.
     */
    public static void printCStack(String strFileName) {
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(strFileName)));
            String line;
            while ((line = reader.readLine()) != null) {

                if (builder.toString().length() + line.length() > 4000) {

                    CLog.e("\r\n%s", builder.toString());
                    builder = new StringBuilder();
                }

                builder.append(line).append("\r\n");
            }

            CLog.e("\r\n%s", builder.toString());
        } catch (Exception e) {
            CLog.e("printCStack Exception = ", e);
        } finally {
            close(reader);
        }
    }

    /**
     * Strips only space characters, unlike String.trim, and returns the same instance when nothing
     * is removed. For "   ", start reaches 3 while end stays at 2, giving ""; an empty string is
     * returned as it is.
     */
    public static String strTrim(String str) {
        int start = 0;
        int last = str.length() - 1;
        int end = last;
        while ((start <= end) && (str.charAt(start) == ' ')) {
            start++;
        }
        while ((end >= start) && (str.charAt(end) == ' ')) {
            end--;
        }
        if ((start == 0) && (end == last)) {
            return str;
        }
        return str.substring(start, end + 1);
    }

    /**
     * Takes the text between "name:" and the first ">" and trims it; "pid: 12, tid: 34, name: main
     * >>> app <<<" gives "main". The line must contain ">" after "name:", or substring throws.
     */
    public static String getThreadName(String line) {
        int start = line.indexOf("name:") + 5;
        int end = line.indexOf(">");
        String str = line.substring(start, end);
        str = str.trim();
        return str;
    }

    /**
     * Writes each throwable as "toString()||" followed by "at frame||" lines, with "Caused by: ||"
     * before each cause. All output stops once the printer passes 10240 characters or a throwable
     * reaches its 102nd frame (index 101).
     */
    public static void joinStackTrace(Throwable throwable, ExceBean pExceBean) {
        while (null != throwable && (pExceBean == null || pExceBean.getPrinter() == null || pExceBean.getPrinter().length() <= 1024 * 10)) {
            if (pExceBean == null) {
                pExceBean = new ExceBean();
            }
            pExceBean.getPrinter().append(throwable.toString() + LINE);
            StackTraceElement[] cStackTraceElement = throwable.getStackTrace();
            for (int i = 0; i < cStackTraceElement.length; i++) {
                if (i > 100) {
                    return;
                }
                if (pExceBean.getPrinter().length() > 1024 * 10) {
                    return;
                }
                String at = "at " + cStackTraceElement[i].toString() + LINE;
                // An over-long frame is not cut: it ends this throwable's frames, and the loop
                // moves on to the cause.
                if (at.length() > 200) {
                    break;
                }
                pExceBean.getPrinter().append(at);
            }
            throwable = throwable.getCause();
            if (null != throwable) {
                pExceBean.getPrinter().append("Caused by: ").append(LINE);
            }
        }
    }

    /**
     * Returns true only when the path names an existing regular file and the delete succeeds;
     * directories and missing paths give false.
     */
    public static boolean deleteFile(String name) {
        File file = new File(name);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                CLog.d("file [%s] delete success", name);
                return true;
            }
        }
        return false;
    }

    /**
     * With no callback registered, the bean is left untouched. Otherwise both callback methods get
     * the same type, name and details; a null map becomes an empty JSON object, and a null string
     * leaves the user message unchanged.
     */
    public static void extraCallBackMessage(MCrashBean bean){
        if (CrashManager.getCrashHandleCallback() != null){
            CWSDK.CrashHandleCallback crashHandleCallbackTmp = CrashManager.getCrashHandleCallback();
            Map<String,String> map = crashHandleCallbackTmp.onCrashHandleStart(bean.getCrash_type(),bean.getCrash_name(),bean.getTrack_details());
            String str = crashHandleCallbackTmp.onCrashHandleStart2GetExtraDatas(bean.getCrash_type(),bean.getCrash_name(),bean.getTrack_details());
            if (map != null){
                bean.setExtraMessage(new JSONObject(map));
            }else {
                bean.setExtraMessage(new JSONObject());
            }
            if (str != null){
                bean.setUserExtraMessage(str);
            }
        }
    }

    /**
     * Runs "logcat -v time -t nums" to get the last nums log lines with timestamps, joined by
     * "\r\n". Returns null if starting the process or waiting for it fails.
     */
    protected static  String getLogcatLog(final String nums) {
        try {
            List<String> argumentList = new ArrayList();
            argumentList.add("logcat");
            argumentList.add("-v");
            argumentList.add("time");
            argumentList.add("-t");
            argumentList.add(nums);
            Process process = new ProcessBuilder(argumentList).start();
            final StringBuilder stringBuilder = new StringBuilder();

            // Standard output is drained on its own thread while waitFor blocks, so a full output
            // pipe cannot stall the child; standard error is not read.
            Thread readerThread = new Thread(new Runnable() {
                public void run() {


                    InputStreamReader reader = null;
                    BufferedReader bufferedReader=null;

                    try {

                        reader = new InputStreamReader(process.getInputStream());

                        bufferedReader = new BufferedReader(reader);

                        String line;
                        while ( (line=bufferedReader.readLine())!=null ) {

                            stringBuilder.append(line).append("\r\n");
                        }

                    } catch (Exception e) {
                        CLog.e("readLine logcat error: ", e);
                    }finally{

                        try{

                            if(bufferedReader!=null){
                                bufferedReader.close();
                            }

                            if(reader!=null){
                                reader.close();
                            }

                        }catch(IOException e){
                            CLog.d("io stream close error: ",e);
                        }

                    }
                }
            });
            readerThread.start();

            // Joining after waitFor ensures the builder holds all the output before it is
            // returned.
            process.waitFor();
            // wait until the reader thread has consumed all output
            readerThread.join();
            process.destroy();
            return stringBuilder.toString();
        } catch (Exception e) {
            CLog.e("process logcat cmd error: ", e);
            return null;
        }
    }
}
