package com.caldanor.dangzheng.service;

// SKELETON
interface IUploadFile {
    void startUploadFile(in List<String> files, String id, String serverAddress);
}
