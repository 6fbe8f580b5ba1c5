package com.privenex.office.evengine;

import com.privenex.common.UserClasses;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the document engine (a native renderer and engine, not rebuilt). It keeps what it
 * is told: the open document's text, and for a ".csv" document a sheet (rows of cells, the cursor
 * at its first cell) that inserts change; whether a chart's data range is being picked; the text
 * mark.
 */
public class CoCoreFunctionInterface {

    private static final CoCoreFunctionInterface sInstance = new CoCoreFunctionInterface();

    public String text = "";
    public final List<List<String>> sheet = new ArrayList<>();
    public int cursorRow;
    public int cursorColumn;
    public boolean chartDataRangeMode;
    public boolean textMarked;
    /** The caret's place in the text. */
    public int cursorPosition;
    /** The text found last (marked), from its start to its end; -1 when none. */
    public int foundStart = -1;
    public int foundEnd = -1;

    public static CoCoreFunctionInterface getInstance() {
        return sInstance;
    }

    /** Loads the document at path. */
    public void openDocument(String path) {
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            text = "";
        }
        sheet.clear();
        cursorRow = 0;
        cursorColumn = 0;
        cursorPosition = 0;
        foundStart = foundEnd = -1;
        textMarked = false;
        if (path.endsWith(".csv")) {
            for (String line : text.split("\n")) {
                sheet.add(new ArrayList<>(Arrays.asList(line.split(",", -1))));
            }
        }
    }

    public void cancelTextMark() {
        textMarked = false;
    }

    /** A blank cell at the cursor; the cells from it move right in its row or down in its column. */
    public void insertCell(UserClasses.INSERT_MODE mode) {
        if (mode == UserClasses.INSERT_MODE.MOVE_HORIZONTAL) {
            sheet.get(cursorRow).add(cursorColumn, "");
        } else {
            List<String> below = new ArrayList<>();
            below.add("");
            for (int row = cursorRow; row < sheet.size(); row++) {
                below.add(sheet.get(row).get(cursorColumn));
            }
            for (int row = cursorRow; row < sheet.size(); row++) {
                sheet.get(row).set(cursorColumn, below.get(row - cursorRow));
            }
            List<String> added = new ArrayList<>();
            for (int column = 0; column < sheet.get(0).size(); column++) {
                added.add(column == cursorColumn ? below.get(below.size() - 1) : "");
            }
            sheet.add(added);
        }
    }

    /** A blank row at the cursor's row (after it when below). */
    public void insertRow(boolean below) {
        List<String> row = new ArrayList<>();
        for (int column = 0; column < sheet.get(0).size(); column++) {
            row.add("");
        }
        sheet.add(cursorRow + (below ? 1 : 0), row);
    }

    /** A blank column at the cursor's column (after it when right). */
    public void insertColumn(boolean right) {
        for (List<String> row : sheet) {
            row.add(cursorColumn + (right ? 1 : 0), "");
        }
    }

    public void changeChartDataRange(boolean keepRange) {
        chartDataRangeMode = true;
    }

    public void changeChartDataRangeEnd() {
        chartDataRangeMode = false;
    }

    /** Where the next (or previous) match from "from" starts; -1 when none (after going round when wrap). */
    private int match(String what, int from, boolean next, boolean matchCase, boolean wholeWord, boolean wrap) {
        String doc = matchCase ? text : text.toLowerCase(Locale.ROOT);
        String word = matchCase ? what : what.toLowerCase(Locale.ROOT);
        for (int at = next ? doc.indexOf(word, from) : doc.lastIndexOf(word, from); at >= 0;
                at = next ? doc.indexOf(word, at + 1) : doc.lastIndexOf(word, at - 1)) {
            boolean whole = (at == 0 || !Character.isLetterOrDigit(doc.charAt(at - 1)))
                    && (at + word.length() == doc.length() || !Character.isLetterOrDigit(doc.charAt(at + word.length())));
            if (!wholeWord || whole) {
                return at;
            }
        }
        return wrap ? match(what, next ? 0 : text.length(), next, matchCase, wholeWord, false) : -1;
    }

    /** Marks the next (or previous) match, going round the document; a new search starts from its top. */
    public boolean find(String text, boolean next, boolean matchCase, boolean wholeWord, boolean restart) {
        int from = restart || foundStart < 0 ? (next ? 0 : this.text.length()) : (next ? foundEnd : foundStart - 1);
        int at = match(text, from, next, matchCase, wholeWord, true);
        foundStart = at;
        foundEnd = at < 0 ? -1 : at + text.length();
        textMarked = at >= 0;
        cursorPosition = textMarked ? at : cursorPosition;
        return textMarked;
    }

    public void replace(String find, String replaceText, UserClasses.REPLACE_MODE mode, boolean matchCase, boolean wholeWord, boolean restart) {
        if (mode == UserClasses.REPLACE_MODE.REPLACE_ALL) {
            for (int at = match(find, 0, true, matchCase, wholeWord, false); at >= 0;
                    at = match(find, at + replaceText.length(), true, matchCase, wholeWord, false)) {
                text = text.substring(0, at) + replaceText + text.substring(at + find.length());
            }
            foundStart = foundEnd = -1;
            textMarked = false;
            return;
        }
        if (mode == UserClasses.REPLACE_MODE.REPLACE_CURRENT_ONLY && textMarked && foundEnd - foundStart == find.length()
                && match(find, foundStart, true, matchCase, wholeWord, false) == foundStart) {
            text = text.substring(0, foundStart) + replaceText + text.substring(foundEnd);
            foundEnd = foundStart + replaceText.length();
        }
        find(find, true, matchCase, wholeWord, restart);
    }
}
