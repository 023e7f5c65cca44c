package de.miritec.library_mais.maiswws1;

import java.util.Arrays;
import java.util.List;

public class maisCommonTools {

    static final List<String> FINISHED = Arrays.asList("abgeschlossen", "afgesloten", "geprüft", "gecontroleerd");
    static final List<String> CHECKED = Arrays.asList("geprüft", "gecontroleerd");

    /**
     * Classifies a commission status (German or Dutch).
     * mode 0: 1 finished (report list), 0 any other (top pane);
     * mode 2: 1 finished (the PDF may open), else 0; mode 3: 1 checked, else 0;
     * mode 4: -1 error, 0 planned, 1 new, 2 in progress, 100 foreign, 99 unknown.
     */
    public static int getReportClassification(int mode, String com_status) {
        switch (mode) {
            case 0:
            case 2:
                return FINISHED.contains(com_status) ? 1 : 0;
            case 3:
                return CHECKED.contains(com_status) ? 1 : 0;
            case 4:
                if (Arrays.asList("offen", "in afwachting").contains(com_status)) return 1;
                if (Arrays.asList("in Bearbeitung", "in verwerking").contains(com_status)) return 2;
                if (Arrays.asList("geplant", "gepland").contains(com_status)) return 0;
                if (Arrays.asList("Fehler", "fout").contains(com_status)) return -1;
                if (Arrays.asList("fremd", "extern").contains(com_status)) return 100;
                return 99;
            default:
                return 0;
        }
    }
}
