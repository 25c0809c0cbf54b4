/*
 * For each document that belongs to the given job, compares a postal address built from its three
 * csekk.befizeto_* fields with its szamlazasi_cim field, and writes cimOK or cimNOK into its
 * cim_egyezik field in the data source.
 */
package hu.briletix.pdfterminator.customer.module.tiszaszolg;

import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

import org.apache.log4j.Logger;

public class CustomerModule {

    private static final Logger logger = Logger.getLogger(CustomerModule.class.getName());
    private static CustomerModule instance = null;


    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static CustomerModule getInstance() {
        if (instance == null) {
            instance = new CustomerModule();
        }
        return instance;
    }


    public void processDocuments(DataSourceXml ds, JobConfigV2 jobConfig) {
        for (DocumentData dd : ds.getDocumentDataList()){
            // A DocumentData az aktuális job számára fontos
            if (!ds.getFieldByName(dd, DataSourceXml.SYSTEM_FIELD_JOBNAME).getAsString().equals(jobConfig.getName())) continue;

            logger.debug(String.format("Document: %s", dd.getId()));

            // Each part is trimmed and the parts are joined by single spaces, so 1234, Town and
            // Main St 1 become "1234 Town Main St 1"; the billing address is not trimmed.
            String postaCim = String.format("%s %s %s",
                    ds.getFieldByName(dd, "csekk.befizeto_irsz").getAsString().trim(),
                    ds.getFieldByName(dd, "csekk.befizeto_telepules").getAsString().trim(),
                    ds.getFieldByName(dd, "csekk.befizeto_cim").getAsString().trim());
            String szamlazasiCim = ds.getFieldByName(dd, "szamlazasi_cim").getAsString();
            // Only case is ignored, so any extra space or punctuation difference gives cimNOK.
            if (postaCim.toLowerCase().equals(szamlazasiCim.toLowerCase())) {
                ds.getFieldByName(dd, "cim_egyezik").setAsString("cimOK");
            } else {
                ds.getFieldByName(dd, "cim_egyezik").setAsString("cimNOK");
            }
        }
    }
}
