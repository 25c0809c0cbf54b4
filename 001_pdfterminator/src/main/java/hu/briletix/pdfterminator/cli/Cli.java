/*
 * Runs one job from the command line. It sets up log4j, reads the options into the fields of a Cli
 * instance, checks the licence and loads the named job configuration. It then optionally processes
 * the job, always loads the job's document data, and optionally prints it, filtered and sorted on
 * request. An appender kept on the root logger across log4j reconfiguration turns any ERROR or
 * FATAL event into a failed exit code. The normal exit codes are 0 when nothing was logged at
 * ERROR or above, -1 for a logged error or a bad command line, and -2 for an invalid licence.
 */
package hu.briletix.pdfterminator.cli;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.job.JobProcessor;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.print.PrintProcessor;
import hu.briletix.pdfterminator.print.RunContext;
import hu.briletix.pdfterminator.print.SortAndFilterConfig;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.rolling.RollingFileAppender;
import org.apache.log4j.spi.HierarchyEventListener;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.DOMConfigurator;

public class Cli {
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Cli.class.getName());
    /**
     * Holds the loaded documents; before printing, its document list is replaced by the filtered
     * list or by the list without group members.
     */
    private static DataSourceXml dataXml;
    /**
     * Option values read in main. Each initializer is the value used when its option is absent;
     * fields without one stay null, so a missing sheet-count bound is passed on as null.
     */
    String cliJobName;
    Boolean cliProcess = false;
    Boolean cliPrint = false;
    Boolean cliHelp = false;
    Boolean cliFilter = false;
    String cliFilterStatus = "NOTPRINTED";
    Integer cliFilterMinSheetCount;
    Integer cliFilterMaxScheetCount;
    String cliSortOrderField;
    String cliSortOrderDir = "ASC";
    String cliFilterText = "";
    String cliLogLevel = "INFO";
    static Integer exitCode = 0;
    private String cliLogFile;

    public static void main(String[] args) throws Exception {

        System.out.println("PDF Terminator PDF Printer Software - Acme Print Ltd. All rights reserved!");

        // Inicialize logger
        DOMConfigurator.configure(Application.getConfigDir() + "log4j.xml");

        // Any error logged anywhere marks the run as failed
        final AppenderSkeleton errorTracker = new AppenderSkeleton() {

            @Override
            protected void append(LoggingEvent le) {
                // FATAL ranks above ERROR, so it also fails the run; lower levels leave the code
                // as it is.
                if (le.getLevel().isGreaterOrEqual(Level.ERROR)) {
                    exitCode = -1;
                }
            }

            @Override
            public boolean requiresLayout() { return false; }
            @Override
            public void close() { }
        };
        // Added before Application.init so errors logged during initialisation also count.
        Logger.getRootLogger().addAppender(errorTracker);
        // Application.init configures log4j again, which removes every root appender: the tracker
        // is added back with the first one the new configuration adds
        LogManager.getLoggerRepository().addHierarchyEventListener(new HierarchyEventListener() {
            @Override
            public void addAppenderEvent(Category category, Appender appender) {
                // Adding the tracker itself fires this event again, and the identity check stops
                // that from recursing.
                if (category == Logger.getRootLogger() && appender != errorTracker) {
                    category.addAppender(errorTracker);
                }
            }

            @Override
            public void removeAppenderEvent(Category category, Appender appender) { }
        });



        Application.init();

        Cli cli = new Cli();
        Options options = new Options();

        // required() makes the parser reject any command line without -jn.
        Option optJobName = Option.builder("jn").longOpt("job-name").argName("job name").hasArg(true).required()
                .desc("* The name of the job to work on.").build();
        options.addOption(optJobName);
        // -print and -process are flags without values, and any combination is allowed; with
        // neither, the job config and documents are still loaded and nothing else happens.
        Option optPrint = Option.builder("print").desc("Use to print the job documents.").build();
        options.addOption(optPrint);
        Option optProcess = Option.builder("process").desc("Use to process the given job.").build();
        options.addOption(optProcess);

        Option optLogLevel = Option.builder("ll").longOpt("log-level").argName("logging level").hasArg(true)
                .desc("Default: INFO\nAvailable levels: OFF, TRACE, DEBUG, INFO, WARN, ERROR, FATAL").build();
        options.addOption(optLogLevel);
        Option optLogFile = Option.builder("lf").longOpt("log-file").argName("log file name").hasArg(true)
                .desc("Default: logs/pdfterminator-%i.log").build();
        options.addOption(optLogFile);

        // The filter and sort options below only take effect with -fi; without it they are parsed
        // but ignored, and only group members are dropped before printing.
        Option optFilter = Option.builder("fi").longOpt("filter").desc("Use document filtering before printing?").build();
        options.addOption(optFilter);
        Option optFilterStatus = Option.builder("fiStatus").longOpt("filter-status").argName("filter status").hasArg(true)
                .desc("Default: NOTPRINTED\nAvailable print statuses: ALL, NOTPRINTED, PRINTED").build();
        options.addOption(optFilterStatus);
        Option optFilterMinSheetCount = Option.builder("fiMinSc").longOpt("filter-minSheetCount").argName("number of sheets").hasArg(true)
                .desc("The minimum number of sheets to be printed.").type(Integer.class).build();
        options.addOption(optFilterMinSheetCount);
        Option optFilterMaxSheetCount = Option.builder("fiMaxSc").longOpt("filter-maxSheetCount").argName("number of sheets").hasArg(true)
                .desc("The maximum number of sheets to be printed.").type(Integer.class).build();
        options.addOption(optFilterMaxSheetCount);
        Option optFilterText = Option.builder("fiText").longOpt("filter-text").argName("text").hasArg(true)
                .desc("The text the document fields have to contain.").build();
        options.addOption(optFilterText);

        Option optSortField = Option.builder("soField").longOpt("sort-field").argName("name").hasArg(true)
                .desc("The name of the sort field.").build();
        options.addOption(optSortField);
        Option optSortDir = Option.builder("soDir").longOpt("sort-dir").argName("direction").hasArg(true)
                .desc("Default: ASC\nThe order of sorting. Available values: ASC, DESC").build();
        options.addOption(optSortDir);

        CommandLineParser parser = new DefaultParser();
        try {
            // A missing -jn or an unknown option makes parse throw, and the catch below shows the
            // help and exits with -1.
            final CommandLine cmd = parser.parse(options, args);

            // Read the option values
            if (cmd.hasOption(optJobName.getOpt()))
                cli.cliJobName = cmd.getOptionValue(optJobName.getOpt());
            if (cmd.hasOption(optPrint.getOpt()))
                cli.cliPrint = true;
            if (cmd.hasOption(optProcess.getOpt()))
                cli.cliProcess = true;
            if (cmd.hasOption(optLogLevel.getOpt()))
                cli.cliLogLevel = cmd.getOptionValue(optLogLevel.getOpt());
            if (cmd.hasOption(optLogFile.getOpt()))
                cli.cliLogFile = cmd.getOptionValue(optLogFile.getOpt());
            if (cmd.hasOption(optFilter.getOpt()))
                cli.cliFilter = true;
            if (cmd.hasOption(optFilterStatus.getOpt()))
                cli.cliFilterStatus = cmd.getOptionValue(optFilterStatus.getOpt());
            // A non-numeric value such as 12a throws NumberFormatException here, and the same
            // catch turns that into the help text and exit code -1.
            if (cmd.hasOption(optFilterMinSheetCount.getOpt()))
                cli.cliFilterMinSheetCount = Integer.parseInt(cmd.getOptionValue(optFilterMinSheetCount.getOpt()));
            if (cmd.hasOption(optFilterMaxSheetCount.getOpt()))
                cli.cliFilterMaxScheetCount = Integer.parseInt(cmd.getOptionValue(optFilterMaxSheetCount.getOpt()));
            if (cmd.hasOption(optFilterText.getOpt()))
                cli.cliFilterText = cmd.getOptionValue(optFilterText.getOpt());

            if (cmd.hasOption(optSortField.getOpt()))
                cli.cliSortOrderField = cmd.getOptionValue(optSortField.getOpt());
            if (cmd.hasOption(optSortDir.getOpt()))
                cli.cliSortOrderDir = cmd.getOptionValue(optSortDir.getOpt());
        } catch (Exception ex) {
            System.out.println(ex);
            HelpFormatter formatter = new HelpFormatter();
            formatter.setWidth(128);
            // A null comparator keeps the options in the order they were added instead of sorting
            // them by name.
            formatter.setOptionComparator(null);
            // print help options
            formatter.printHelp( "hu.briletix.pdfterminator.cli.Cli", "", options, "* = REQUIRED!");
            // A bad command line is a failed run
            System.exit(-1);
        }

        // Setting logging level
        Logger.getRootLogger().setLevel(Level.toLevel(cli.cliLogLevel));

        // Logging to file
        if (cli.cliLogFile != null) {
            // The root level was just set from -ll, and log4j maps an unknown level name to DEBUG.
            // Only events that pass this level reach the error tracker, so with -ll OFF an error
            // leaves the exit code at 0. The cast needs the loaded log4j.xml to give the root
            // logger a RollingFileAppender named file.
            RollingFileAppender fileAppender = (RollingFileAppender)Logger.getRootLogger().getAppender("file");
            fileAppender.setFile(cli.cliLogFile);
            // Append false truncates the file on each run, and the threshold follows the -ll
            // level. activateOptions reopens the file so the new name and settings take effect.
            fileAppender.setAppend(false);
            fileAppender.setThreshold(Level.toLevel(cli.cliLogLevel));
            fileAppender.activateOptions();
        }

        try {
            // Check the licence key
            boolean valid = Application.getLicenceManager().validate();
            // An invalid licence ends the run with -2 before any job is loaded; System.exit does
            // not return, so the finally block's exit is not reached.
            if (!valid)
                System.exit(-2);

            // Process the data based on the job
            final ResourceBundle bundle = Application.getBundle();
            final JobProcessor jobProcessor = JobProcessor.getCurrentInstance();

            // One listener serves both the job processor and the print processor. Status messages
            // are logged as they are, a percentage of 42 is logged as Processed: 42%, and other
            // properties are ignored.
            PropertyChangeListener statusUpdateListener = evt -> {
                switch (evt.getPropertyName()) {
                    case "statusMessage":
                        logger.info(evt.getNewValue().toString());
                        break;
                    case "processPercentage":
                        logger.info(String.format("Processed: %d%%", (Integer)evt.getNewValue()));
                        break;
                    default:
                        break;
                }
            };
            // Registered before the job is loaded and processed, so progress reported by doProcess
            // is logged.
            jobProcessor.addPropertyChangeListener(statusUpdateListener);

            // Loads the job by its -jn name; everything below reads it back through
            // getCurrentJobConfig, so this call must come first.
            JobConfigManagerV2.getCurrentInstance().loadCurrentJobConfig(cli.cliJobName);

            // Start the job processing
            if (cli.cliProcess) {
                // Runs before the data XML is loaded, so with -process and -print together the
                // documents are read only after processing has finished.
                jobProcessor.doProcess(jobProcessor.getJobConfigManager().getCurrentJobConfig(), bundle);
            }

            // Read out the printing data
            dataXml = jobProcessor.loadDocuments(Application.expandEnvVarsAndVMProps(jobProcessor.getJobConfigManager().getCurrentJobConfig().getDataXml()));

            // Print the processed data
            if (cli.cliPrint) {
                PrintProcessor printProcessor = PrintProcessor.getInstance();
                printProcessor.addPropertyChangeListener(statusUpdateListener);
                if (cli.cliFilter) {
                    // The job's own sort and filter config object is changed in place with the
                    // command-line values, replacing what the job defined, and is then used to
                    // filter the documents.
                    SortAndFilterConfig sortAndFilterConfig = jobProcessor.getJobConfigManager().getCurrentJobConfig().getSortAndFilterConfig();
                    // A missing bound is passed on as null, which the getters read as their default.
                    sortAndFilterConfig.setSheetCountMin(cli.cliFilterMinSheetCount);
                    sortAndFilterConfig.setSheetCountMax(cli.cliFilterMaxScheetCount);
                    // Any status other than exactly ALL or PRINTED, including NOTPRINTED, a
                    // misspelling or lower-case all, selects NOT_PRINTED.
                    sortAndFilterConfig.setPrintState(cli.cliFilterStatus.equals("ALL") ? SortAndFilterConfig.PrintState.ALL : cli.cliFilterStatus.equals("PRINTED") ? SortAndFilterConfig.PrintState.PRINTED : SortAndFilterConfig.PrintState.NOT_PRINTED);
                    sortAndFilterConfig.setFilterString(cli.cliFilterText);
                    sortAndFilterConfig.setOrderBySnippetCaption(cli.cliSortOrderField);
                    // Only the exact text ASC sorts ascending, so both asc and DESC give
                    // descending order.
                    sortAndFilterConfig.setAscending(cli.cliSortOrderDir.equals("ASC"));
                    List<DocumentData> filteredDataList = dataXml.applyFilter(sortAndFilterConfig);
                    // The filtered list replaces the loaded one, so the logged count and the print
                    // run below see only the matching documents.
                    dataXml.setDocumentDataList(filteredDataList);
                } else {
                    // Group members are printed with the head of their group, so only the
                    // documents that stand alone or lead a group are passed on, as in the main
                    // window.
                    dataXml.setDocumentDataList(dataXml.getDocumentDataList().stream().filter(dd -> !dd.getMemberOfGroup()).collect(Collectors.toList()));
                }
                // The bundle's printing.documentCount entry is a format string that takes the
                // document count.
                logger.info(String.format(bundle.getString("printing.documentCount"), dataXml.getDocumentDataList().size()));

                RunContext runContext = new RunContext(JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig(), dataXml.getDocumentDataList(), null);
                // Printing receives the document list as it stands after filtering or after group
                // members were dropped.
                printProcessor.doProcess(runContext);
            }
        } catch (Exception ex) {
            // Any failure from the licence check through printing is logged at ERROR, which the
            // tracker turns into exit code -1.
            logger.error(ex, ex);
        } finally {
            // Reached after success or a caught failure, so the process exits with 0, or with -1
            // if any error was logged during the run.
            System.exit(exitCode);
        }
    }

}
