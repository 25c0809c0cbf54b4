/*
 * Reformats a date string from one SimpleDateFormat pattern to another, or parses it into a Date
 * using the source pattern; input the source pattern cannot parse throws ParseException.
 */
package hu.briletix.pdfterminator.converters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
    private SimpleDateFormat from;
    private SimpleDateFormat to;

    public DateConverter(String fromString, String toString) {
        from = new SimpleDateFormat(fromString);
        to = new SimpleDateFormat(toString);
    }

    public String convertDate(String dateString) throws ParseException {
        return to.format(from.parse(dateString));
    }

    public Date getDate(String dateString) throws ParseException {
        return from.parse(dateString);
    }
}
