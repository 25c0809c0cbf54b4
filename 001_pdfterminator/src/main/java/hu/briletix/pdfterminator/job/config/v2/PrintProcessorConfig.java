/*
 * Holds no settings; JobConfigV2 creates an empty instance when its field is unset.
 */
package hu.briletix.pdfterminator.job.config.v2;

public class PrintProcessorConfig {
}
