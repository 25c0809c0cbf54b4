/*
 * Carries one task's working state in public fields, next to the RunContext it shares with other
 * tasks.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RunTaskContext {

    private final RunContext runContext;
    public DocumentData dd;
    public PrintControl groupPrintControl;
    public PrintControl documentPrintControl;
    public PageControl currentPageControl;
    public int currentPageIndex;
    public PdfBoxProcessor pdfBoxProcessor;
    public int taskIndex;
    public List<PrintControl> printControlList;
    public boolean finalize = true;
    public Criteria currentCriteria;
    public JobConfigV2 jobConfigDocument;
    public JobConfigV2 jobConfigGroup;
    public DataSourceXml ds;

    public RunTaskContext(RunContext runContext) {
        this.runContext = runContext;
    }

    public RunContext getRunContext() {
        return runContext;
    }

    /**
     * Joins the non-empty error messages of printControlList, putting a newline before each one.
     * So messages x and y give "\nx\ny", and no messages give "". printControlList must be set
     * before this is called.
     */
    public String getErrorMessages() {
        return printControlList.stream()
                .filter(pc -> StringUtils.isNoneEmpty(pc.getErrorMessage()))
                .map(pt -> pt.getErrorMessage()).reduce("", (a, b) -> {
                    return b.equals("") ? a : a + "\n" + b;
                });
    }
}
