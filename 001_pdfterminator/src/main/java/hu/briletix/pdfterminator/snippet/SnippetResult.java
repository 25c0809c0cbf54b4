package hu.briletix.pdfterminator.snippet;

import hu.briletix.pdfterminator.common.Snippet;

/**
 * What a snippet read on a page: the matched text, or a "not match: ..." note.
 */
public class SnippetResult {
    private final Snippet snippet;
    private final String data;
    private final int pageNumber;
    private final boolean matched;

    public SnippetResult(Snippet snippet, String data, int pageNumber, boolean matched) {
        this.snippet = snippet;
        this.data = data;
        this.pageNumber = pageNumber;
        this.matched = matched;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Example for snippet "szamla" on page 2: "szamla[2]: A1" when matched. When not matched
        // only a space separates the note: "szamla[2] not match: ...".
        return snippet.getName() + "[" + pageNumber + (matched ? "]: " : "] ") + data;
    }
}
