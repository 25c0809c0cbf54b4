package hu.briletix.pdfterminator.job;

import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

/**
 * A mutable holder passed to operations. runStage overwrites currentCriteria before each
 * operation.
 */
public class ProcessContext {

	/** A feldolgozás során használt aktuális DataSource */
	public DataSourceXml ds;
	/** A feldolgozás során használt aktuális konfiguráció */
	public JobConfigV2 jobConfig;
	/** A feldolgozás során használt aktuális Document */
	public DocumentData dd;
	/** A feldolgozás során aktuálisan alkalmazott szabály */
	public Criteria currentCriteria;
	
}
