/*
 * Maintains per-user copies of background images under rootDir + apiclientFolderPath +
 * "images/bgs/", each with a matching "thumbnails" subfolder. checkAndCreateBgImageFolder seeds a
 * user's folders from the shared ones, getFileName picks the next free "bgN.jpg" name, and
 * setDefaultImage uses that name to swap a chosen image into "default.jpg". Every copy goes
 * through copyFile. A move is done as a copy followed by deleting the source, and the source is
 * deleted only when the sizes match. isValidFileExtn checks an uploaded file name against a list
 * of allowed extensions.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiClientUtil {

    /**
     * Does nothing unless both apiclientFolderPath and userName are non-empty. The folders are
     * created and seeded only when one of the user's two folders is missing.
     */
    public static void checkAndCreateBgImageFolder(String userName, String apiclientFolderPath) {

        if (apiclientFolderPath != null && !apiclientFolderPath.equals("")) {

            // apiclientFolderPath is appended with no separator, so it must end with one for
            // "images" to become its own directory level.
            String imgFolderName = PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator;
            String thumbNailFolderName = PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator + "thumbnails" + File.separator;

            if (userName != null && !userName.equals("")) {
                imgFolderName = imgFolderName + userName + File.separator;
                // For a user, the thumbnails folder sits inside the user's folder, as
                // bgs/<user>/thumbnails/, and not under the shared bgs/thumbnails/.
                thumbNailFolderName = PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator + userName + File.separator + "thumbnails" + File.separator;

                File imgFolder = new File(imgFolderName);
                File thumbNailFolder = new File(thumbNailFolderName);

                // When both user folders already exist, nothing is copied, so images added to the
                // shared folder later do not reach existing users.
                if (!(imgFolder.exists() && thumbNailFolder.exists())) {
                    boolean imgFolderExists = true;
                    boolean thumbNailFolderExists = true;
                    if (!imgFolder.exists()) {
                        // mkdir, not mkdirs, so the shared bgs folder must already exist. The
                        // thumbnails folder is attempted only after the user folder exists,
                        // because it lives inside it.
                        imgFolderExists = imgFolder.mkdir();
                    }
                    if (imgFolderExists) {
                        if (!thumbNailFolder.exists()) {
                            thumbNailFolderExists = thumbNailFolder.mkdir();
                        }
                    }

                    if (imgFolderExists && thumbNailFolderExists) {
                        //copy the images to the new user folder
                        File imgSourceFolder = new File(PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator);
                        // isFile skips the per-user subfolders and the shared thumbnails folder.
                        // Files the user already has are never overwritten.
                        if (imgSourceFolder.exists()) {
                            File[] listOfSrcFiles = imgSourceFolder.listFiles();
                            for (int i = 0; i < listOfSrcFiles.length; i++) {
                                if (listOfSrcFiles[i].isFile()) {
                                    String fileName = listOfSrcFiles[i].getName();
                                    File imgSrcFile = listOfSrcFiles[i];
                                    File imgDestFile = new File(imgFolderName + fileName);
                                    if (!imgDestFile.exists()) {
                                        copyFile(imgSrcFile, imgDestFile);
                                    }
                                }
                            }
                        }

                        // Shared thumbnails are copied into the user's own thumbnails folder under
                        // the same file names.
                        File imgThumbSourceFolder = new File(PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator + "thumbnails" + File.separator);
                        if (imgThumbSourceFolder.exists()) {

                            File[] listOfThumbSrcFiles = imgThumbSourceFolder.listFiles();
                            for (int j = 0; j < listOfThumbSrcFiles.length; j++) {
                                if (listOfThumbSrcFiles[j].isFile()) {
                                    String thumbFileName = listOfThumbSrcFiles[j].getName();
                                    File thumbImgSrcFile = listOfThumbSrcFiles[j];
                                    File thumbImgDestFile = new File(thumbNailFolderName + thumbFileName);
                                    if (!thumbImgDestFile.exists()) {
                                        copyFile(thumbImgSrcFile, thumbImgDestFile);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Streams the file in 1 KB chunks, and try-with-resources closes both streams.
     * FileOutputStream truncates an existing destination. Any exception is swallowed, so callers
     * cannot see a failure; setDefaultImage compares lengths before deleting a source.
     */
    public static void copyFile(File srcFile, File destFile) {
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns "bgN.jpg", the first name free in both the image folder and its thumbnails folder,
     * or "" when the image folder does not exist. A zero initialCount starts N at the number of
     * entries in the image folder, counting subfolders. For example, default.jpg, bg1.jpg and
     * thumbnails give N=3; if bg3.jpg is taken, the method recurses with 4.
     */
    public static String getFileName(String userName, int initialCount, String apiclientFolderPath) {
        String imgName = "";
        String imgUrl = PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator;
        String thumbNailUrl = imgUrl;
        if (userName != null && !userName.equals("")) {
            imgUrl = imgUrl + userName + File.separator;
            thumbNailUrl = thumbNailUrl + userName + File.separator + "thumbnails" + File.separator;
        } else {
            thumbNailUrl = thumbNailUrl + "thumbnails" + File.separator;
        }

        File imgFolder = new File(imgUrl);
        if (imgFolder.exists()) {
            if (initialCount == 0) {
                File[] listOfFiles = imgFolder.listFiles();
                initialCount = listOfFiles.length;
            }
            // An empty folder gives 0, which is raised to 1 so names start at "bg1.jpg". Recursive
            // calls always pass a count of at least 2, so they never recount the folder.
            if (initialCount == 0) {
                initialCount = initialCount + 1;
            }
            String intialCountStr = Integer.toString(initialCount);

            String newImgName = "bg" + intialCountStr + ".jpg";
            //check if the image with newImgName already exists in imgUrl or not. 
            //If already exists, then increments the initialCount value by 1 and call the method
            File newImgFile = new File(imgUrl + newImgName);
            File newthumbNailFile = new File(thumbNailUrl + newImgName);
            if (!newImgFile.exists() && !newthumbNailFile.exists()) {
                return newImgName;
            } else {
                initialCount = initialCount + 1;
                // Each taken name adds one recursion level, and each level rebuilds the same paths
                // from the arguments.
                return getFileName(userName, initialCount, apiclientFolderPath);
            }

        }
        return imgName;
    }

    /**
     * Makes imgName the user's "default.jpg". The current default and its thumbnail are first
     * moved to a fresh "bgN.jpg", then imgName and its thumbnail are moved into "default.jpg".
     * Nothing happens if any argument is empty or imgName is already "default.jpg".
     */
    public static void setDefaultImage(String userName, String imgName, String apiclientFolderPath) {

        try {
            if (userName != null && !userName.equals("") && imgName != null && !imgName.equals("") && !imgName.equals("default.jpg") && apiclientFolderPath != null && !apiclientFolderPath.equals("")) {
                String imgUrl = PureUtils.rootDir + apiclientFolderPath + "images" + File.separator + "bgs" + File.separator;
                // The free name is computed before any file moves. A "" result means the user
                // folder is missing, and then nothing is changed.
                String imgFileName = ApiClientUtil.getFileName(userName, 0, apiclientFolderPath);
                String oldDefaultFileName = imgUrl + userName + File.separator + "default.jpg";
                String oldDefaultThumbFileName = imgUrl + userName + File.separator + "thumbnails" + File.separator + "default.jpg";
                File oldDefaultFile = new File(oldDefaultFileName);
                File oldDefaultThumbFile = new File(oldDefaultThumbFileName);

                if (imgFileName != null && !imgFileName.equals("")) {

                    File moveDefaultTo = new File(imgUrl + userName + File.separator + imgFileName);
                    File moveDefaultThumbTo = new File(imgUrl + userName + File.separator + "thumbnails" + File.separator + imgFileName);

                    if (oldDefaultFile.exists()) {
                        ApiClientUtil.copyFile(oldDefaultFile, moveDefaultTo);
                        // The old default is deleted only when the copy matches its length. If the
                        // copy failed, default.jpg stays in place, and the check at the next step
                        // then refuses to overwrite it.
                        if (moveDefaultTo.exists() && moveDefaultTo.length() == oldDefaultFile.length()) {
                            oldDefaultFile.delete();
                        }
                    }
                    if (oldDefaultThumbFile.exists()) {
                        ApiClientUtil.copyFile(oldDefaultThumbFile, moveDefaultThumbTo);
                        if (moveDefaultThumbTo.exists() && moveDefaultThumbTo.length() == oldDefaultThumbFile.length()) {
                            oldDefaultThumbFile.delete();
                        }
                    }

                    File newDefaultFile = new File(oldDefaultFileName);
                    File newDefaultThumbFile = new File(oldDefaultThumbFileName);

                    File sourceFile = new File(imgUrl + userName + File.separator + imgName);
                    File sourceThumbFile = new File(imgUrl + userName + File.separator + "thumbnails" + File.separator + imgName);
                    // Runs only when no default.jpg remains, either because it was just moved away
                    // or because it never existed.
                    if (sourceFile.exists() && !oldDefaultFile.exists()) {
                        ApiClientUtil.copyFile(sourceFile, newDefaultFile);
                        if (newDefaultFile.exists() && newDefaultFile.length() == sourceFile.length()) {
                            sourceFile.delete();
                        }
                    }
                    if (sourceThumbFile.exists() && !oldDefaultThumbFile.exists()) {
                        ApiClientUtil.copyFile(sourceThumbFile, newDefaultThumbFile);
                        if (newDefaultThumbFile.exists() && newDefaultThumbFile.length() == sourceThumbFile.length()) {
                            sourceThumbFile.delete();
                        }
                    }

                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Spaces are stripped from fileExtn, it is lowercased and inserted as the alternation body, so
     * "jpg | png" accepts "photo.PNG". The name needs at least one non-space character before the
     * dot and no whitespace anywhere, so "my pic.jpg" fails. Regex characters other than | in
     * fileExtn keep their regex meaning.
     */
    public static boolean isValidFileExtn(String fileName, String fileExtn) {
        boolean isValidExtn = false;

        fileExtn = fileExtn.replaceAll("\\s+", "").toLowerCase();
        String regexFileExtnPattern = "([^\\s]+(\\.(?i)(" + fileExtn + "))$)";

        Pattern pattern = Pattern.compile(regexFileExtnPattern);
        Matcher matcher = pattern.matcher(fileName.toLowerCase());
        if (matcher.matches()) {
            isValidExtn = true;
        }
        return isValidExtn;
    }

}
