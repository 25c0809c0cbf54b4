package hu.briletix.pdfterminator.operation;

import java.io.Serializable;

/**
 * Base of every operation's configuration. The uuid identifies a stored config; the name is the
 * legacy V1 key ("statement@job"), cleared once a uuid is assigned.
 */
public abstract class OperationBaseConfig implements Serializable {
    /**
     * Null for a V1 config that has only a name.
     */
    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return a one-line summary of the settings for the criteria table
     */
    public String getConfigString() {
        // Subclasses override this; the base gives an empty summary.
        return "";
    }
}
