package com.valdavio.littleant.modle;

public class TeachPlans {
    private String colName;
    private String colFileType;
    private String colFilePname;
    private String pdfPath;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColFileType() {
        return colFileType;
    }

    public void setColFileType(String colFileType) {
        this.colFileType = colFileType;
    }

    public String getColFilePname() {
        return colFilePname;
    }

    public void setColFilePname(String colFilePname) {
        this.colFilePname = colFilePname;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }
}
