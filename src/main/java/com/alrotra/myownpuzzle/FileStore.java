package com.alrotra.myownpuzzle;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

//static 메소드 모아 놓은 곳
public class FileStore
{
    //파일 존재하는가?
    public static synchronized Boolean fileExists(Context context, String filename)
    {
        // The object counts as present when either the current file or its old_ backup exists,
        // because loadObject can fall back to the backup.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
        File old_file = new File(context.getFilesDir().getAbsolutePath() + "/old_" + filename);    //백업해둔 old 파일
        if(file.exists() == false && old_file.exists() == false)    //둘 다 존재하지 않을 경우
            return false;
        else    //둘 다 존재할 경우 혹은 파일 둘 중에 하나만 존재하는 경우
            return true;
    }

    /**
     * 객체를 주어진 파일명으로 파일에 저장하는 메소드
     * 원래의 데이터를 이름을 바꿔 백업해둔다.
     * @param context   현재 프로젝트 컨텍스트
     * @param filename  object를 저장할 파일명
     * @param object    저장할 object
     */
    public static synchronized void saveObject(Context context, String filename, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;

        try {
            final File file = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
            // The previous data is renamed to old_ before writing, so a write that fails partway
            // still leaves the last saved state for loadObject to read.
            if (file.exists()) {
                File old_file = new File(context.getFilesDir().getAbsolutePath() + "/old_" + filename);
                file.renameTo(old_file);

            }

            fos = new FileOutputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + filename));
            os = new ObjectOutputStream(fos);
            os.writeObject(object);
        } catch (Exception e) {
        }
        finally {
            // The object stream wraps fos, so it is closed first to flush its buffered bytes. fos
            // is closed afterwards on its own in case the object stream was never created.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                } // Quietly closes 'os'
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                } // Quietly closes 'fos'
            }
        }
    }

    /**
     * 주어진 파일명에서 object를 읽어들이는 메소드
     * 읽기에 실패했을시에는 원래 백업해둔 데이터를 읽어들인다.
     * @param context   현재 프로젝트 컨텍스트
     * @param filename  object를 읽어올 파일명
     * @return 파일에서 읽은 object
     */
    public static synchronized Object loadObject(Context context, String filename) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + filename));
            is = new ObjectInputStream(fis);
            return is.readObject();
        } catch (Exception e) {//exception이 발생한다면 old_file이라도 읽어들이자
            if (filename.startsWith("old_") == false) {
                return loadObject(context, "old_" + filename);
            }
            return null;
        }
        finally {
            // This finally still runs after the fallback call returns, so the streams of the
            // failed attempt are closed too.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                } // Quietly closes 'is'
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                } // Quietly closes 'fis'
            }
        }
    }

    /**
     * Both the file and its backup are removed, so fileExists reports false afterwards.
     */
    public static synchronized void deleteFile(Context context, String filename) {
        final File file = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
        if (file.exists())
            file.delete();
        File old_file = new File(context.getFilesDir().getAbsolutePath() + "/old_" + filename);
        if (old_file.exists())
            old_file.delete();
    }
}
