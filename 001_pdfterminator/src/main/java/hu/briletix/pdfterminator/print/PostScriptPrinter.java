package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.common.MetricTransformer;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.gui.MainFrame;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterName;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * It contains the Ps commands for the DuplexMode, Tray/MediaControl, MediaTypes and PageSize.
 * It processes the PPD file. And generates the PS commands for the printer.
 * </p>
 */
public class PostScriptPrinter {

	/**
	 * Application-wide single instance, created lazily in getCurrentInstance.
	 */
	private static PostScriptPrinter instance;

	private static final Logger LOG = Logger.getLogger(PostScriptPrinter.class.getName());

	/**
	 * Each map goes from a PPD option name to its raw PostScript code, in sorted key order.
	 */
	private TreeMap<String, String> trayCommands;
	private TreeMap<String, String> duplexCommands;
	private TreeMap<String, String> mediaTypeCommands;
	private TreeMap<String, String> pageSizeCommands;
	private TreeMap<String, String> mediaColorCommands;
	private TreeMap<String, String> mediaControlCommands;

	private String modelName;
	private String defaultDuplex;
	private String defaultInputSlot;
	private String defaultPageSize;
	private String duplexOffCommand;
	private String defaultMediaType;
	private String defaultMediaColor;

	/**
	 * Every line written to the output PostScript ends with this separator, including lines copied
	 * unchanged from the input.
	 */
	private final String ls = Application.getConfig().getPostScriptLineSeparator();
	// PostScript lines to be matched:
	private final Pattern patternPage = Pattern.compile("^%%Page: (.*) (\\d*)");
	private final Pattern patternBeginPageSetup = Pattern.compile("^%%BeginPageSetup");
	private final Pattern patternEndPageSetup = Pattern.compile("^%%EndPageSetup");
	private final Pattern patternTranslateMove = Pattern.compile("[\\d\\.]* [\\d\\.]* translate");
	private final Pattern patternTranslateScale = Pattern.compile("[\\d\\.]* [\\d\\.]* scale");

	private String duplexOff;
	/**
	 * Skips an optional prefix ending in '/' and captures the rest as the option name, up to the
	 * ':' or quote that follows in the full pattern.
	 */
	private final String nameRegExp = "(?:.*?/)?(.*?)";
	/**
	 * Captures the quoted code lazily; with DOTALL it can span several lines up to the next quote.
	 */
	private final String valueRegExp = " *\"(.*?)\"";
	private File ppdFile;

	private PostScriptPrinter() {}

	/**
	 * Points the active media map at one of the PPD-derived maps; before processPpdFile has run,
	 * these are null.
	 */
	public void setMediaControlCommands(MediaControlCommandType type) {
		switch (type) {
			case MEDIA_TYPE :
				mediaControlCommands = mediaTypeCommands;
				break;
			case MEDIA_COLOR	:
				mediaControlCommands = mediaColorCommands;
				break;
			case TRAY:
				mediaControlCommands = trayCommands;
			break;
		}
	}

	/**
	 * <p>
	 * Returns the mediaControlCommands.
	 * </p>
	 *
	 * @return the mediaControlCommands map
	 */
	public TreeMap<String, String> getMediaControlCommands() {
		return mediaControlCommands;
	}

	/**
	 * <p>
	 * Sets the MediaControlCommands.
	 * </p>
	 *
	 * @param mediaControlCommands the mediaControlCommands for the printer
	 */
	public void setMediaControlCommands(TreeMap<String, String> mediaControlCommands) {
		this.mediaControlCommands = mediaControlCommands;
	}

	/**
	 * <p>
	 * Returns the duplex off name.
	 * </p>
	 *
	 * @return duplexOff the duplex off name
	 */
	public String getDuplexOff() {
		return duplexOff;
	}

	/**
	 * <p>
	 * Returns the duplex off command body.
	 * </p>
	 *
	 * @return the command body of the DuplexOff
	 */
	public String getDuplexOffCommand() {
		return duplexOffCommand;
	}

	/**
	 * <p>
	 * Set the duplex off command body.
	 * </p>
	 *
	 * @param duplexOffCommand the given DuplexOffCommand
	 */
	public void setDuplexOffCommand(String duplexOffCommand) {
		this.duplexOffCommand = duplexOffCommand;
	}

	/**
	 * <p>
	 * This class is a Singleton Class.
	 * Returns the current instance of the class or create a new one when necessary.
	 * </p>
	 *
	 * @return the PostScriptPrinter Class instance for the whole application
	 */
	public static PostScriptPrinter getCurrentInstance() {
		// Creation is synchronized, so concurrent first calls still produce one instance.
		synchronized (PostScriptPrinter.class) {
			if (instance == null) {
				instance = new PostScriptPrinter();
			}
		}
		return instance;
	}

	/**
	 * <p>
	 * Returns the page size commands.
	 * </p>
	 *
	 * @return the pageSize command list as map
	 */
	public TreeMap<String, String> getPageSizeCommands() {
		return pageSizeCommands;
	}

	/**
	 * <p>
	 * Returns the defaultPageSize name.
	 * </p>
	 *
	 * @return defaultPageSize name
	 */
	public String getDefaultPageSize() {
		return defaultPageSize;
	}

	/**
	 * <p>
	 * Sets the defaultPageSize name.
	 * </p>
	 *
	 * @param defaultPageSize the given name of the default printer page size
	 */
	public void setDefaultPageSize(String defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	/**
	 * <p>
	 * Returns the defaultDuplexMode name.
	 * </p>
	 *
	 * @return defaultDuplex name
	 */
	public String getDefaultDuplex() {
		return defaultDuplex;
	}

	/**
	 * <p>
	 * Set the defaultDuplexMode name
	 * </p>
	 *
	 * @param defaultDuplex name
	 */
	public void setDefaultDuplex(String defaultDuplex) {
		this.defaultDuplex = defaultDuplex;
	}

	/**
	 * <p>
	 * Returns the defaultInputSlot for Media command.
	 * </p>
	 *
	 * @return defaultInputSlot		Name
	 */
	public String getDefaultInputSlot() {
		return defaultInputSlot;
	}

	/**
	 * <p>
	 * Sets the defaultInputSlot for Media command.
	 * </p>
	 *
	 * @param defaultInputSlot		Name
	 */
	public void setDefaultInputSlot(String defaultInputSlot) {
		this.defaultInputSlot = defaultInputSlot;
	}

	/**
	 * <p>
	 * Returns the name of the printer model.
	 * </p>
	 *
	 * @return name of the printer model
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * <p>
	 * Sets the name of the printer model.
	 * </p>
	 *
	 * @param modelName the printer model name
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * <p>
	 * Returns the duplexMode commands map for the printer.
	 * </p>
	 *
	 * @return duplex commands map for the the printer
	 */
	public TreeMap<String, String> getDuplexCommands() {
		return duplexCommands;
	}

	/**
	 * <p>
	 * Sets the duplex mode commands map for the the printer.
	 * </p>
	 *
	 * @param duplexCommands map for the printer
	 */
	public void setDuplexCommands(TreeMap<String, String> duplexCommands) {
		this.duplexCommands = duplexCommands;
	}

    /**
     * <p>
     * Convert a PDF file: <code>pdfFile</code>
     * to the PostScript file: <code>psFile</code>
     * using the configured PDF to PS application.
     * </p>
     *
     * @param pdfFile        the pdfFile for conversion
     * @param psFile        the destination psFile
     * @return exit-code of the conversion executor
     * @throws IOException
     */

	public int convertToPostScript(File pdfFile, File psFile) throws IOException {

		LOG.debug(String.format("Converting PDF to PS : %s -> %s", pdfFile, psFile));

		String command = Application.getConfig().getPdfToPostScriptExecutablePath()
				+ " " + Application.getConfig().getPdfToPostScriptCmd();

		// The configured command must contain two %s slots, filled with the input and output paths
		// in that order.
		String cmd = String.format(command, pdfFile, psFile);

		CommandLine cmdLine = CommandLine.parse(cmd);

		int exitCode = 0;

		// Executable and all arguments except the two file paths
		String[] cmdArray =
				ArrayUtils.addAll
		(
				ArrayUtils.add(new String[]{}, cmdLine.getExecutable()),
				Arrays.copyOf(cmdLine.getArguments(), cmdLine.getArguments().length - 2)
		);
		// Add File paths without surrounding quotes
		cmdArray = ArrayUtils.add(
				cmdArray,
				cmdLine.getArguments()[cmdLine.getArguments().length - 2]
						.replaceAll("^\\\"(.*)\\\"$", "$1")
		);
		cmdArray = ArrayUtils.add(
				cmdArray,
				cmdLine.getArguments()[cmdLine.getArguments().length - 1]
						.replaceAll("^\\\"(.*)\\\"$", "$1")
		);

		LOG.debug("Executing: " + Arrays.toString(cmdArray));

		Process process = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();

		// Prepare result output
		BufferedReader stdInput = new BufferedReader(
				new InputStreamReader(process.getInputStream())
		);

		// read the output from the command
		StringBuilder sb = new StringBuilder();
		String s;
		// Standard error is merged into standard output, so a child that writes much to it cannot
		// block both processes.
		while ((s = stdInput.readLine()) != null) {
			// Lines are joined without separators, so the debug log shows the output as one run.
			sb.append(s);
		}
		LOG.debug("Execute results:\n" + sb.toString());

		try {
			// After an interrupt, exitValue below throws if the process is still running.
			process.waitFor();
		} catch (InterruptedException ex) {
			LOG.error("Executing failure!", ex);
		}

		exitCode = process.exitValue();

		return exitCode;

	}

	/**
	 * Trims every line and drops empty ones, re-ending each with the configured separator. For
	 * example, "  a\n\n b" becomes "a" + ls + "b" + ls.
	 */
	private String removeSpaces(String in) {
		String out = "";
		Scanner scanner = new Scanner(in);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			// A line holding only spaces is not empty before trimming, so it survives as a bare
			// separator.
			if (!line.isEmpty()) {
				out += (line.trim() + ls);
			}
		}
		scanner.close();
		return out;
	}

    /**
     * <p>
     * Applies the page-control commands for a PostScript script file.
     * Takes the <code>psFile</code> and the information from the printer descriptor PPD file
     * and the <code>printControl</code> and generate the output <code>psOutFile</code> file.
     *
     * The <code>printControl</code> describes the actual printing job commands,
     * as page-level command switches (front/back side, transformation of the graphics, etc.)
     * </p>
     *
     * @param jobConfig the job configuration
     * @param psFile PostScript input source file
     * @param printControll job information with PageControlls
     * @param psOutFile the PS file after applied the commands
     * @throws FileNotFoundException
     * @throws IOException
     */
	public void applyPrinterSpecificCommands(
			JobConfigV2 jobConfig,
			File psFile,
			PrintControl printControll,
			File psOutFile
	) throws FileNotFoundException, IOException, PostScriptPrinterException {

		LOG.debug(String.format("Applying PostScript commands on: %s", psFile));

		InputStreamReader is = new InputStreamReader(new FileInputStream(psFile), StandardCharsets.ISO_8859_1);
		BufferedReader br = new BufferedReader(is);
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(psOutFile));
		String line;

		int pageNumber = 0;
		int pageIndex = 0;
		PageControl pageControl = null;

		// Select the current mediaCommands command list
		setMediaControlCommands(printControll.getMediaControlCommandType());

		while ((line = br.readLine()) != null) {

			// When there is a page mark
			Matcher matcher = patternPage.matcher(line);
			if (matcher.matches()) {
				pageNumber = Integer.parseInt(matcher.group(2));
				// PostScript page ordinals start at 1, and the page controls are indexed from 0.
				pageIndex = pageNumber - 1;
				os.write((line + ls).getBytes(StandardCharsets.ISO_8859_1));
				pageControl = printControll.getPageControll(pageIndex); // get proper controls for the page
				continue;
			}
			matcher = patternBeginPageSetup.matcher(line);
			// A page setup before any %%Page line leaves pageControl null and throws
			// NullPointerException.
			if (matcher.matches()) {
				// insert commands after %%BeginPageSetup
				os.write((line + ls).getBytes(StandardCharsets.ISO_8859_1));
				// Insert the proper duplex mode command
				os.write(addCommand(
						pageControl.getDuplexModeName(),
						duplexCommands,
						"DUPLEX").getBytes()
				);
				// Insert the proper media control command
				os.write(addCommand(
						pageControl.getMediaControlCommand(),
						mediaControlCommands,
						printControll.getMediaControlCommandType().name()).getBytes()
				);
				continue;
			}

			matcher = patternEndPageSetup.matcher(line);
			if (matcher.matches()) {
				// insert commands before %%EndPageSetup
				if (pageControl.getTransformation() != null) {
					if (pageControl.getTransformation().isMove()) {
						String newLine = "%PDF Terminator: BeginTranslateCommand" + ls +
								removeSpaces(getTranslateMoveCommand(
								pageControl.getTransformation().getMoveRight(),
								pageControl.getTransformation().getMoveDown()) + ls) +
								"%PDF Terminator: EndTranseateCommand" + ls;
						os.write(newLine.getBytes());
					}
					if (pageControl.getTransformation().isScale()) {
						String newLine = "%PDF Terminator: BeginScaleCommand" + ls +
								removeSpaces(getTranslateScaleCommand(
								pageControl.getTransformation().getScaleX(),
								pageControl.getTransformation().getScaleY()) + ls) +
								"%PDF Terminator: EndScaleCommand" + ls;
						os.write(newLine.getBytes());
					}
				}

				// These matchers test only the %%EndPageSetup line, which never matches a
				// translate or scale pattern, so no source command is commented out here.
				if (pageControl.getTransformation() != null) {
					if (pageControl.getTransformation().isMove()) {
						matcher = patternTranslateMove.matcher(line);
						if (matcher.matches()) {
							line = "%PDF Terminator transformation MOVE command removed: " + line;
						}
					}
					if (pageControl.getTransformation().isScale()) {
						matcher = patternTranslateScale.matcher(line);
						if (matcher.matches()) {
							line = "%PDF Terminator transformation SCALE command removed: " + line;
						}
					}
				}
			}
			os.write((line + ls).getBytes(StandardCharsets.ISO_8859_1));
		}

		// The streams are closed only on success; an exception leaves both files open.
		os.close();
		br.close();
	}

	/**
	 * <p>
	 * Gives a PS file to a printer device.
	 * </p>
	 *
	 * @param deviceName the print device name in the System
	 * @param psFile the PS to print file
	 * @throws PostScriptPrinterException
	 * @throws FileNotFoundException
	 * @throws PrintException
	 * @throws IOException
	 */
	public void sendToDevice(String deviceName, File psFile) throws PostScriptPrinterException,
			FileNotFoundException, PrintException, IOException {

		LOG.debug(String.format("Sending PS file %s to device: %s", psFile, deviceName));

		PrintServiceAttributeSet printServiceAttributeSet
				= new HashPrintServiceAttributeSet();
		printServiceAttributeSet.add(new PrinterName(deviceName, null));
		// Find printer service
		PrintService[] printServices = PrintServiceLookup
				.lookupPrintServices(null, printServiceAttributeSet);

		// Zero or several matches are rejected, so the device name must identify exactly one
		// service.
		if (printServices.length != 1) {
			throw new PostScriptPrinterException(String.format(MainFrame.getBundle()
					.getString("printing.printerSelectionError"), deviceName));
		}

		PrintService pservice = printServices[0];
		DocPrintJob job = pservice.createPrintJob();

		// The file is sent as raw bytes, and the service detects the format.
		DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
		FileInputStream is = new FileInputStream(psFile);
		Doc doc = new SimpleDoc(is, flavor, null);

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new JobName(String.format("PDF Terminator: %s", psFile.getName()), Locale.ROOT));

		job.print(doc, aset);

		// The stream is closed only after print returns; if print throws, it stays open.
		is.close();
	}

    /**
     * <p>
     * Parse the PPD with the list of patterns. And return the first group of the first matching pattern.
     * </p>
     *
     * @param ppdPatterns	list of patterns for matching
     * @param ppdText    	input String to be parsed
     * @return String		match of first pattern, or null
     */
	private String getOption(Pattern[] ppdPatterns, String ppdText) {
		// Patterns are tried in array order, so an earlier pattern wins over a later one, for
		// example DefaultInputSlot over DefaultHPPaperSource.
		for (Pattern pattern : ppdPatterns) {
			Matcher matcher = pattern.matcher(ppdText);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

    /**
     * <p>
     * Parse the ppdText with the list of patterns. Retrieves the
     * option names and their commands from the PPD file.
     * </p>
     *
     * @param ppdPatterns	list of patterns for parsing the PPD file
     * @param ppdText		input the text of PPD file as String
     * @param defaultOption	the default option name
     * @return commands 	retrieve the name and the commands as treeMap
     */
	private TreeMap<String, String> getCommands
			(Pattern[] ppdPatterns, String ppdText, String defaultOption) {

		TreeMap<String, String> commands = new TreeMap<>();
		for (Pattern pattern : ppdPatterns) {
			Matcher matcher = pattern.matcher(ppdText);
			// A later match with the same name overwrites an earlier one.
			while (matcher.find()) {
				commands.put(matcher.group(1), matcher.group(2));
				// The reassignment changes only the local parameter, so it has no effect outside;
				// a null default makes startsWith throw once any match is found.
				if (matcher.group(1).startsWith(defaultOption)) {
					defaultOption = matcher.group(1);
				}
			}
		}
		return commands;
	}

	public void processPpdFile(File ppdFile) throws IOException {

		// The same PPD file is parsed once; a repeated call leaves all parsed state unchanged.
		if (ppdFile.equals(this.ppdFile)) {
			return;
		}

		// Set before the existence check, so a missing file is not retried until a different file
		// is passed.
		this.ppdFile = ppdFile;

		LOG.debug(String.format("Processing PPD File: %s", ppdFile));

		if (ppdFile.exists()) {

			String ppdText = FileUtils.readFileToString(ppdFile);

			// Get Model Name
			modelName = getOption(new Pattern[]
					{
							Pattern.compile
							(
									"^\\*ModelName: \"(.*?)\"",
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText);
			// Get default InputSlot (Tray)
			defaultInputSlot = getOption(new Pattern[]
					{
							Pattern.compile
							(
									"^\\*DefaultInputSlot: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							),

							Pattern.compile
							(
									"^\\*DefaultHPPaperSource: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText);
			// Get default Duplex
			defaultDuplex = getOption(new Pattern[]{
							Pattern.compile
							(
									"^\\*DefaultDuplex: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							),

							Pattern.compile
							(
									"^\\*DefaultKMDuplex: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText);
			// Get default PageSize
			defaultPageSize = getOption(new Pattern[]{
							Pattern.compile
							(
									"^\\*DefaultPageSize: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText);
			// Get default MediaType
			defaultMediaType = getOption(new Pattern[]{
							Pattern.compile
							(
									"^\\*DefaultMediaType: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText);
			// Get default MediaColor
			defaultMediaColor = getOption(new Pattern[]{
							Pattern.compile
							(
									"^\\*DefaultMediaColor: (.*?)\\s",
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText);
			// Get Duplex commands
			duplexCommands = getCommands(new Pattern[]
					{
							Pattern.compile
							(
									"^\\*Duplex " + nameRegExp + ":" + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL
							),

							Pattern.compile(
									"^\\*KMDuplex " + nameRegExp + ":" + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL
							)
					},
					ppdText,
					defaultDuplex);
			// Get Tray commands
			trayCommands = getCommands(new Pattern[]{
							Pattern.compile(
									"^\\*InputSlot " + nameRegExp + ":" + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL
							),

							Pattern.compile(
									"^\\*HPPaperSource " + nameRegExp + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL
							),
					},
					ppdText,
					defaultInputSlot);
			// Get MediaType commands
			mediaTypeCommands = getCommands(new Pattern[]{
							Pattern.compile(
									"^\\*MediaType " + nameRegExp + ":" + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL)},
					ppdText,
					defaultMediaType);
			// Get MediaColor commands
			mediaColorCommands = getCommands(new Pattern[]{
							Pattern.compile(
									"^\\*MediaColor " + nameRegExp + ":" + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL)},
					ppdText,
					defaultMediaColor);
			// Get PageSize commands
			pageSizeCommands = getCommands(new Pattern[]{
							Pattern.compile(
									"^\\*PageSize " + nameRegExp + ":" + valueRegExp,
									Pattern.MULTILINE
											| Pattern.DOTALL)},
					ppdText,
					defaultPageSize);

			// MediaType control by default
			mediaControlCommands = this.mediaTypeCommands;

			// Find duplex off command
			try {
				// Prefers an option whose name starts with "None"; failing that, the first code
				// containing "duplex false" in any case; failing both, the off name and code
				// become empty strings.
				duplexOff = duplexCommands.keySet().stream().filter(k -> (k.startsWith("None")))
						.findFirst().get();
				duplexOffCommand = duplexCommands.get(duplexOff);
			} catch (Exception ex) {
				try {
					duplexOffCommand = duplexCommands.values().stream()
							.filter(v -> v.toLowerCase().contains("duplex false")).findFirst().get();
					duplexOff = duplexCommands.entrySet().stream()
							.filter(e -> e.getValue().equals(duplexOffCommand)).findFirst().get().getKey();
				} catch (Exception ex2) {
					LOG.warn(String.format("No duplex operation command in the PPD file."));
					duplexOffCommand = "";
					duplexOff = "";
				}
			}
		} else {
			LOG.error(String.format("The PPD file does not exists: %s", ppdFile.toPath()));
		}
	}

	/**
	 * <p>
	 * Generates the TR (translatum) movement command
	 * </p>
	 *
	 * @param moveRight move right value in mm unit
	 * @param moveDown  move down value in mm unit
	 * @return generated command
	 */
	public String getTranslateMoveCommand(Float moveRight, Float moveDown) {
		// --- Translate to move it right and down
		return String.format(Locale.ENGLISH, "%f %f translate",
				// move to right
				MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, moveRight),
				// move down
				-MetricTransformer.convertMetric(MetricType.MM, MetricType.POINT, moveDown)
		);
	}

	/**
	 * <p>
	 * Generates the SC (scale) tranformation command
	 * </p>
	 *
	 * @param ratioX rate on x plane
	 * @param ratioY rate on y plane
	 * @return the genereted Scale command
	 */
	public String getTranslateScaleCommand(Float ratioX, Float ratioY) {

		// Locale.ENGLISH keeps '.' as the decimal mark, which PostScript requires.
		return String.format(Locale.ENGLISH, "%f %f scale", ratioX, ratioY);
	}

	/**
	 * <p>
	 * Builds a PPD command block for the RAW Postscript, to be placed
	 * after the %%BeginPageSetup marks.
	 * </p>
	 *
	 * @param commandName PostScript command name
	 * @param commands	  the list of postscript commands
	 * @param logComment  Uderstandable comment fot the generated command
	 * @return the geneated Postscript command, or an empty string when no command name is given
	 * @throws PostScriptPrinterException when the command name is not in the PPD commands
	 */
	private String addCommand(
			String commandName,
			TreeMap<String, String> commands,
			String logComment
	) throws PostScriptPrinterException {

		// Null and empty names produce no output, so a page with no command gets nothing inserted.
		if (StringUtils.isNoneEmpty(commandName)) {

			String command = commands.get(commandName);

			if (command == null) {
				throw new PostScriptPrinterException(
						String.format("%s command name (\"%s\") not found in the printer PPD.",
								logComment, commandName
						)
				);
			}

			// The PPD code is wrapped in begin and end marker comments that name the command type
			// and option.
			return "%PDF Terminator: Begin " + logComment + " command: " + commandName + ls + removeSpaces(command)
					+ "%PDF Terminator: End " + logComment + " command" + ls;
		}
		return "";
	}

}
