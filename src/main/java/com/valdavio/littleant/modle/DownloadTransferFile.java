package com.valdavio.littleant.modle;

public class DownloadTransferFile extends TransferFile {
    private String cloudFileId;

    public String getCloudFileId() {
        return cloudFileId;
    }

    public void setCloudFileId(String cloudFileId) {
        this.cloudFileId = cloudFileId;
    }
}
