/*
 * Eight on/off switches, one per mark kind, carried as a Serializable bean. Every flag starts
 * false through its field initializer. The no-argument constructor keeps those defaults, and the
 * full constructor overwrites all eight at once. The flags are boxed Boolean, so a setter or the
 * full constructor can store null. A caller that unboxes a null getter result gets a
 * NullPointerException.
 */
package hu.briletix.pdfterminator.omr;

import java.io.Serializable;

public class OmrMarkConfig implements Serializable {

	/**
	 * Leaves every flag at the false set by its field initializer.
	 */
	public OmrMarkConfig() {
	}

	public Boolean getUseDivertMark() {
		return useDivertMark;
	}

	/**
	 * Field initializers run right after super(), before the assignments below. Each argument
	 * therefore replaces its false default, and a null argument leaves that flag null, not false.
	 */
	public OmrMarkConfig(Boolean useDivertMark, Boolean useStopMark, Boolean useSelectiveFeedMark,
			Boolean useSequence1Mark, Boolean useSequence2Mark, Boolean useSequence3Mark, Boolean useParityMark,
			Boolean useSafetyMark) {
		super();
		this.useDivertMark = useDivertMark;
		this.useStopMark = useStopMark;
		this.useSelectiveFeedMark = useSelectiveFeedMark;
		this.useSequence1Mark = useSequence1Mark;
		this.useSequence2Mark = useSequence2Mark;
		this.useSequence3Mark = useSequence3Mark;
		this.useParityMark = useParityMark;
		this.useSafetyMark = useSafetyMark;
	}

	public void setUseDivertMark(Boolean useDivertMark) {
		this.useDivertMark = useDivertMark;
	}

	public Boolean getUseStopMark() {
		return useStopMark;
	}

	public void setUseStopMark(Boolean useStopMark) {
		this.useStopMark = useStopMark;
	}

	public Boolean getUseSelectiveFeedMark() {
		return useSelectiveFeedMark;
	}

	public void setUseSelectiveFeedMark(Boolean useSelectiveFeedMark) {
		this.useSelectiveFeedMark = useSelectiveFeedMark;
	}

	public Boolean getUseSequence1Mark() {
		return useSequence1Mark;
	}

	public void setUseSequence1Mark(Boolean useSequence1Mark) {
		this.useSequence1Mark = useSequence1Mark;
	}

	public Boolean getUseSequence2Mark() {
		return useSequence2Mark;
	}

	public void setUseSequence2Mark(Boolean useSequence2Mark) {
		this.useSequence2Mark = useSequence2Mark;
	}

	public Boolean getUseSequence3Mark() {
		return useSequence3Mark;
	}

	public void setUseSequence3Mark(Boolean useSequence3Mark) {
		this.useSequence3Mark = useSequence3Mark;
	}

	public Boolean getUseParityMark() {
		return useParityMark;
	}

	public void setUseParityMark(Boolean useParityMark) {
		this.useParityMark = useParityMark;
	}

	public Boolean getUseSafetyMark() {
		return useSafetyMark;
	}

	public void setUseSafetyMark(Boolean useSafetyMark) {
		this.useSafetyMark = useSafetyMark;
	}

	/**
	 * These false defaults apply to both constructors. For the full constructor they hold only
	 * until its assignments run.
	 */
	private Boolean useDivertMark = false;
	private Boolean useStopMark = false;
	private Boolean useSelectiveFeedMark = false;
	private Boolean useSequence1Mark = false;
	private Boolean useSequence2Mark = false;
	private Boolean useSequence3Mark = false;
	private Boolean useParityMark = false;
	private Boolean useSafetyMark = false;

}
