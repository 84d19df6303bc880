// Stand-in for the crash-report service: "sending" a report moves its file into a local folder.
package crashservice;

import java.io.File;

public final class ReportSender {
    private final File sentDir;

    public ReportSender(File sentDir) {
        this.sentDir = sentDir;
    }

    /**
     * Returns false when the report could not be handed over, so the caller keeps it pending.
     */
    public boolean send(File report) {
        sentDir.mkdirs();
        return report.renameTo(new File(sentDir, report.getName()));
    }
}
