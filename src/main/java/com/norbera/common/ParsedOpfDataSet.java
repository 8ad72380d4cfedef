package com.norbera.common;

import java.util.ArrayList;

/**
 * The chapters of a parsed xpub OPF file: for each chapter its JPG and PNG file names, relative to
 * the package's OEBPS/ folder.
 */
public class ParsedOpfDataSet {
    /**
     * Parallel lists of equal size: index i of both lists is one chapter.
     */
    private final ArrayList<String> jpgFiles = new ArrayList<String>();
    private final ArrayList<String> pngFiles = new ArrayList<String>();

    public void AddChapter(String jpgFile, String pngFile) {
        jpgFiles.add(jpgFile);
        pngFiles.add(pngFile);
    }

    public int GetNumChapters() {
        return jpgFiles.size();
    }

    public String GetJpgFile(int idx) {
        // An index out of range gives "" rather than an exception.
        return (idx >= 0 && idx < jpgFiles.size()) ? jpgFiles.get(idx) : "";
    }

    public String GetPngFile(int idx) {
        return (idx >= 0 && idx < pngFiles.size()) ? pngFiles.get(idx) : "";
    }
}
