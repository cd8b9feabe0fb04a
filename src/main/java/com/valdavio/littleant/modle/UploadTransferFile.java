package com.valdavio.littleant.modle;

public class UploadTransferFile extends TransferFile {
}
