package com.caldanor.dangzheng.media;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.List;
import com.caldanor.dangzheng.exception.ServerResponseException;
public class PictureXml {
 public String generatePictureRequest(String a,String b,String c){throw new UnsupportedOperationException("skeleton");}
 public List<Picture> convertResponseToObject(String r) throws ServerResponseException {throw new UnsupportedOperationException("skeleton");}
 public String deletePictureRequest(String id){throw new UnsupportedOperationException("skeleton");}
 public Boolean deletePictureResponse(String r) throws ServerResponseException {throw new UnsupportedOperationException("skeleton");}
 public String generateUpLoadPictureRequest(String t,String d){throw new UnsupportedOperationException("skeleton");}
 public String convertPictureResponse(String r) throws ServerResponseException {throw new UnsupportedOperationException("skeleton");}
}
