/*
 * Captures the stack trace of an uncaught exception and can save it as a text file under external
 * storage. It then hands the exception to the default handler that existed when this object was
 * created. The trace is built and the file written before delegating, because the previous handler
 * normally ends the process.
 */
package be.solbetix.timeapp.Exceptions;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;

    /*
     * if localPath is null, no crash report file is written
     */
    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        // Captured once here, so the handler in place at construction time receives every
        // forwarded crash.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();


        // Only whether localPath is null matters; the file location comes from external storage in
        // writeToFile.
        if (localPath != null) {
            writeToFile(stacktrace);
        }

        defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String currentStacktrace) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "Crash_Reports");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // getting current time stamp
            String dateTimestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

            // file name of the report
            String filePath = dateTimestamp + ".STACKTRACE.txt";

            // File names have one-second resolution, so two reports within the same second share a
            // name and the later one overwrites the earlier.
            File reportFile = new File(dir, filePath);
            FileWriter fileWriter;

            fileWriter = new FileWriter(reportFile);

            fileWriter.append(currentStacktrace);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            Log.e("ExceptionHandler", e.getMessage());
        }

    }
}
