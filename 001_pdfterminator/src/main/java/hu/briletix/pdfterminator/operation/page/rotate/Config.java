/*
 * Settings for the page-rotate step: one angle in degrees, defaulting to 180, serialized by
 * XStream under the element name config.
 */
package hu.briletix.pdfterminator.operation.page.rotate;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    private Integer rotationAngle = 180;

    public Integer getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(Integer rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    @Override
    public String getConfigString() {
        // Gives, for example, 180 fok; a null angle passed to the setter makes this throw
        // NullPointerException.
        return rotationAngle.toString() + " fok";
    }

}
