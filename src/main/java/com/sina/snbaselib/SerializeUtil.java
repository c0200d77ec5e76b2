/*
 * Converts an object to Java serialization bytes and back through in-memory streams. It mirrors
 * SNTextUtils' methods of the same names, but any IOException or ClassNotFoundException reaches
 * the caller instead of being printed. A null argument in either direction returns null.
 */
package com.sina.snbaselib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化对象
 */
public class SerializeUtil {


    /**
     * 将一个可序列化对象转换成Byte数组
     * @param obj
     * @return
     * @throws IOException
     */
    public static byte[] objectToByte(Object obj)throws IOException{
        // Null input gives null without writing anything.
        if(obj == null){
            return null;
        }
        byte[] bytes = null;

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try{
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            //写入一个可序列化对象
            objectOutputStream.writeObject(obj);
            bytes = byteArrayOutputStream.toByteArray();
        }finally {
            // The streams are closed in finally, even when writeObject throws; an exception from
            // close would replace the original one.
            if(objectOutputStream != null){
                objectOutputStream.close();
            }
            if(byteArrayOutputStream != null){
                byteArrayOutputStream.close();
            }
        }
        return bytes;
    }

    /**
     * 将一个Byte数组转换成Object
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object byteToObject(byte[] bytes)throws IOException,ClassNotFoundException{
        // Null input gives null.
        if(bytes == null){
            return null;
        }
        Object obj = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream inputStream = null;

        try{
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            inputStream = new ObjectInputStream(byteArrayInputStream);
            // A stream that is not valid serialization data or names a class missing at runtime
            // throws to the caller.
            obj = inputStream.readObject();
        }finally {
            if(inputStream != null){
                inputStream.close();
            }
            if(byteArrayInputStream != null){
                byteArrayInputStream.close();
            }
        }
        return obj;
    }
}
