package hu.briletix.pdfterminator.application;

/**
 * Hook points in document processing, in the order given; names feed bundle keys of the form
 * Application.RunStage.<name>.
 */
public enum RunStage {
        BEFORE_PROCESS_DOCUMENT, // Egy dokumentum feldolgozası előtt
        BEFORE_SPLIT, // A dokumentum feldbontása előtt
        AFTER_SPLIT, // A dokumentum feldbontása után
        BEFORE_MERGE, // A dokumentumok összevonása előtt
        AFTER_MERGE, // A dokumentumok összevonása után
        BEFORE_PRINT, // A teljes dokumentum nyomtatása előtt
        BEFORE_PRINT_GROUP, // A nyomtatási csoport nyomtatása előtt
        BEFORE_GROUP, // Csoport képzés előtt
        BEFORE_DOCUMENT_PAGES, // A PDF oldalak iterálása és megjelenítése előtt
        ON_DOCUMENT_PAGE, // A PDF minden oldalánál
        AFTER_DOCUMENT_PAGES, // A PDF oldalak iterálása és megjelenítése után
        AFTER_GROUP, // Csoport képzés után
        AFTER_PRINT_GROUP, // A nyomtatási csoport nyomtatása után
        AFTER_PRINT // A teljes dokumentum nyomtatása után 
    }
