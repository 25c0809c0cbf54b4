/*
 * Counter state and the parts of the generated number, serialized by XStream under the element
 * name config and saved with the job config after each assignment.
 */
package hu.briletix.pdfterminator.operation.ragszam;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    private String tipus;
    private String irsz;
    /**
     * The next counter value to issue; it starts at 0 and goes up by one for each number assigned.
     */
    private Integer sorszam = 0;
    private String cdv;

    public String getIrsz() {
        return irsz;
    }

    public void setIrsz(String irsz) {
        this.irsz = irsz;
    }

    public Integer getSorszam() {
        return sorszam;
    }

    public void setSorszam(Integer sorszam) {
        this.sorszam = sorszam;
    }

    public String getCdv() {
        return cdv;
    }

    public void setCdv(String cdv) {
        this.cdv = cdv;
    }

    public String getTipus() {
        return tipus;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }

    @Override
    public String getConfigString() {
        // For example, T 12 42; any part that is unset prints as null.
        return String.format("%s %s %s", tipus, irsz, sorszam);
    }
}
