/*
 * Settings for the media-control step: a command name and a page Transformation, both serialized
 * by XStream under the element name config.
 */
package hu.briletix.pdfterminator.operation.mediaControl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;
import hu.briletix.pdfterminator.print.Transformation;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    private String mediaControlCommand;
    private Transformation transformation;

    /**
     * Creates a default Transformation on first read, so callers, getConfigString included, never
     * get null; a null passed to the setter is replaced on the next read.
     */
    public Transformation getTransformation() {
        if( transformation == null ){
            transformation = new Transformation();
        }
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public String getMediaControlCommand() {
        return mediaControlCommand;
    }

    public void setMediaControlCommand(String mediaControlCommand) {
        this.mediaControlCommand = mediaControlCommand;
    }

    @Override
    public String getConfigString(){
        // The shifts are printed only when isMove() is set, otherwise 0. For example, command X
        // moved 2.5 right and 1 down gives X (2.5:1.0), with the decimal separator of the default
        // locale.
        return String.format("%s (%.1f:%.1f)", mediaControlCommand,
                getTransformation().isMove() ? getTransformation().getMoveRight().floatValue() : 0f,
                getTransformation().isMove() ? getTransformation().getMoveDown().floatValue() : 0f
        );
    }

}
