/*
 * Carries one OperationBaseConfig into showConfigDialog. The getter returns whatever the setter
 * last stored, and null before that.
 */
package hu.briletix.pdfterminator.operation;

public class SetupContext {
        private OperationBaseConfig config;
	public OperationBaseConfig getConfig() {
		return config;
	}
	public void setConfig(OperationBaseConfig operationBaseConfig) {
		this.config = operationBaseConfig;
	}
}
