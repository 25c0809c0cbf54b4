/*
 * Holds two page-processing options whose getters store a default when unset: content extraction
 * is not skipped and everyNthPage is 1.
 */
package hu.briletix.pdfterminator.job.config.v2;

import java.io.Serializable;

public class PdfBoxProcessorConfig implements Serializable {
    private Boolean skipExtractPageContent;
    private Integer everyNthPage;

    public Boolean getSkipExtractPageContent() {
        if (skipExtractPageContent == null) {
            skipExtractPageContent = false;
        }
        return skipExtractPageContent;
    }

    public void setSkipExtractPageContent(Boolean skipExtractPageContent) {
        this.skipExtractPageContent = skipExtractPageContent;
    }

    public Integer getEveryNthPage() {
        if ( everyNthPage == null ) {
            // The getter does not check the range, so a zero or negative value set through the
            // setter comes back unchanged.
            everyNthPage = 1;
        }
        return everyNthPage;
    }

    public void setEveryNthPage(Integer everyNthPage) {
        this.everyNthPage = everyNthPage;
    }
}
