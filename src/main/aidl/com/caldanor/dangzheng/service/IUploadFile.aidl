package com.caldanor.dangzheng.service;

// Hands UploadService the files to upload to serverAddress under the id of a post or picture set.
interface IUploadFile {
    void startUploadFile(in List<String> files, String id, String serverAddress);
}
