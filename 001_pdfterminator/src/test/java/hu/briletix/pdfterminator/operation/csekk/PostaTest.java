package hu.briletix.pdfterminator.operation.csekk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The monthly report of the payment slip serial numbers, from a serial log written here into logs/
 * and the template shipped in app/docs/csekk/, the way Posta.main builds it.
 */
class PostaTest {

    @Test
    void reportHasARowPerManufacturerTcCodeAccountAndDay() throws Exception {
        // The day in the file name falls in February 2001, the month readLogFiles is asked for.
        // The finally below deletes the file so later runs do not read it.
        Path log = Path.of("logs", "sorszam-log-2001-02-03.csv");
        Files.createDirectories(log.getParent());
        Files.write(log, List.of(
                "2001-02-03T10:00:00+0100;51;230;11773009-12345676;5;",
                "2001-02-03T10:00:01+0100;51;230;11773009-12345676;7;",
                "2001-02-03T10:00:02+0100;51;230;11773009-12345676;6;",
                "2001-02-03T10:00:03+0100;54;230;11773009-12345683;2;",
                // manufacturer code 0 and an account missing from the account config are left out
                "2001-02-03T10:00:04+0100;51;0;11773009-12345676;9;",
                "2001-02-03T10:00:05+0100;51;230;99999999-99999999;3;"));
        try {
            Posta posta = new Posta();
            posta.readLogFiles(2001, 2);
            posta.groupLogEntries();
            posta.loadTemplateFile();
            String html = posta.fillTemplate();

            // Splitting on "<tr >" with limit -1 gives one piece more than there are rows. The
            // expected 2 rows are the three serials 5, 7 and 6 of code 51, manufacturer 230 and
            // the same account, merged into one row (first 5, last 7), and the row of code 54.
            assertEquals(2, html.split("<tr >", -1).length - 1, html);
            assertTrue(html.replaceAll("\\s+", "").contains(("<td>51</td><td>11773009-12345676</td><td>MintaÖnkormányzat</td>"
                    + "<td>1234Mintaváros,Főtér1.</td><td>5</td><td>7</td><td>NEM</td><td>JELOLES_NELKULI</td>")), html);
            assertTrue(html.replaceAll("\\s+", "").contains("<td>54</td><td>11773009-12345683</td>"), html);
            // Neither the excluded account nor any unfilled ${...} placeholder may reach the
            // report.
            assertFalse(html.contains("99999999") || html.contains("${"), html);
        } finally {
            Files.delete(log);
        }
    }
}
