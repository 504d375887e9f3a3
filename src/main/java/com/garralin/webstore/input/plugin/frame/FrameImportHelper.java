/*
 * Locates and reads metadata files for map-sheet data files held in file storage. getMetaDataPath
 * turns the data file name into a sheet name using the slice, trim-suffix and add-suffix settings,
 * then looks for that name with one of seven metadata extensions, first in the metadata folder and
 * a subfolder named after the sheet, then anywhere beneath the folder. findMetadataFiles lists
 * every file with those extensions under a folder, and readMetadata parses one file horizontally
 * or vertically. Each public method opens its own file storage and closes it in finally, returning
 * only path strings or maps.
 */
package com.garralin.webstore.input.plugin.frame;

import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.webstore.input.plugin.meta.MetaDataReader;
import com.garralin.webstore.input.plugin.meta.MetaTableDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrameImportHelper {
    /**
     * Looked up through SpringContextUtil once per helper instance rather than passed in.
     */
    private FileStorageService fileStorageService;

    public FrameImportHelper() {
        this.fileStorageService=SpringContextUtil.getBean(FileStorageService.class);
    }

    /**
     * 获取元数据文件
     *
     * @param dataFilePath
     * @param settingParams
     * @return
     */
    public String getMetaDataPath(String dataFilePath, FrameImportSettingParams settingParams) {
        // Declared outside try so the finally block can close whichever storage was opened in
        // either branch.
        IFileStorage metaFileStorage = null;
        IFileset metaPath = null;
        try{
            // 没有设置元数据文件夹，则元数据文件，就在空间数据路径下面
            if (StringUtil.isEmptyOrWhiteSpace(settingParams.getMetadataFolder())) {
                // With no metadata folder configured, the data file itself is resolved and its
                // parent folder becomes the search root.
                metaFileStorage = fileStorageService.openFileStorageByFilePath(dataFilePath);
                String fullPath = UploadPathConfig.getFileFullPath(dataFilePath);
                IFileset fileset = metaFileStorage.getFile(fullPath);
                if(fileset!=null) {
                    metaPath = fileset.getParentFile();
                }
                // Thrown both when the data file is not found and when it has no parent folder.
                if (metaPath == null) { // 元数据目录不存在
                    throw new RuntimeException(fullPath + " 路径不存在");
                }
            } else {
                // With a folder configured, that folder itself is the search root and the data
                // file's location is ignored.
                metaFileStorage = fileStorageService.openFileStorageByFilePath(settingParams.getMetadataFolder());
                String fullPath = UploadPathConfig.getFileFullPath(settingParams.getMetadataFolder());
                metaPath = metaFileStorage.getFile(fullPath);
                if (metaPath == null) { // 元数据目录不存在
                    throw new RuntimeException(fullPath + " 路径不存在");
                }
            }

            // 获取文件名
            String dataName = FileUtil.getFileNameWithoutExtension(dataFilePath);

            // 元数据与图幅关联原则
            // 1. 元数据存放在以图幅号命名的文件夹下，或直接存放在元数据目录下
            // 2. 图幅号由文件名按设置参数处理得到：截取、去尾、加尾
            //  截取设置：6 取前6位，-6 取后6位，2,10 取第2到第10位
            dataName = frameNameSlice(dataName, settingParams.getFrameNameSlice());
            // 去尾
            if (Boolean.TRUE.equals(settingParams.getIsDeletePostStr())) {
                // If trimming would remove the whole name, an empty string (meaning no metadata)
                // is returned instead of calling substring with a negative end; e.g. "H50E001"
                // with length 2 becomes "H50E0", but with length 7 returns "".
                if (settingParams.getDeletePostLength() >= dataName.length()) {
                    return "";
                }
                dataName = dataName.substring(0, dataName.length() - settingParams.getDeletePostLength());
            }

            // 加尾
            if (Boolean.TRUE.equals(settingParams.getIsAddPostStr())) {
                // The suffix is appended after slicing and trimming, so it is never cut by those
                // steps.
                dataName = dataName + settingParams.getAddPostStr();
            }

            IFileset metaFile = getMetaDataPath(metaPath, dataName);
            if (metaFile != null) {
                return metaFile.getFullPath();
            } else {
                // Empty string, not null, signals that no metadata file was found.
                return "";
            }
        }finally {
            // Runs even when the search throws, so the storage is released on every path.
            if(metaFileStorage!=null){
                metaFileStorage.close();
            }
        }
    }

    /**
     * 获取元数据文件 路径 有没有元数据文件，先找指定目录及以图幅命名的子目录，找不到再递归查找
     *
     * @param metaDataFolder
     * @param dataName
     * @return
     */
    private IFileset getMetaDataPath(IFileset metaDataFolder, String dataName) {
        // Extensions are listed without the dot; the first one in this order that exists wins, so
        // an sms file is chosen over a txt file of the same name.
        List<String> filters = new ArrayList<>();
        filters.add("sms");
        filters.add("mdb");
        filters.add("txt");
        filters.add("mat");
        filters.add("met");
        filters.add("xls");
        filters.add("xlsx");

        // 情况1, 元数据目录下 或 以图幅命名的子文件夹下
        String[] dirs = new String[]{metaDataFolder.getFullPath(), metaDataFolder.getFileStorage().combinePaths(metaDataFolder.getFullPath(), dataName)};
        for (String dir : dirs) {
            for (String extension : filters) {
                String metaFilePath = metaDataFolder.getFileStorage().combinePaths(dir, dataName + "." + extension);
                IFileset file = metaDataFolder.getFileStorage().getFile(metaFilePath);
                // A directory that happens to carry the candidate name is skipped rather than
                // returned.
                if (file != null && !file.getIsDirectory()) {
                    return file;
                }
            }
        }

        // 情况2. 元数据目录下的文件
        return findMetaFile(metaDataFolder, dataName, filters);
    }

    /**
     * 元数据文件路径
     *
     * @param metadataFolder
     * @return
     */
    public List<String> findMetadataFiles(String metadataFolder) {
        IFileStorage metaFileStorage = fileStorageService.openFileStorageByFilePath(metadataFolder);
        try {
            // The configured path is converted with UploadPathConfig.getFileFullPath before the
            // lookup, as in getMetaDataPath.
            IFileset metaFileset = metaFileStorage.getFile(UploadPathConfig.getFileFullPath(metadataFolder));
            if (metaFileset == null) { // 元数据目录不存在
                throw new RuntimeException(metadataFolder + " 路径不存在");
            }
            // The recursive scan runs while the storage is still open; only path strings leave
            // this method.
            return findMetadataFiles(metaFileset);
        }finally {
            if(metaFileStorage!=null){
                metaFileStorage.close();
            }
        }
    }

    /**
     *元数据文件扫描
     *
     * @param folder 文件夹目录下面
     * @return
     */
    private  List<String> findMetadataFiles(IFileset folder) {
        List<String> filters = new ArrayList<String>();
        filters.add("sms");
        filters.add("mdb");
        filters.add("txt");
        filters.add("mat");
        filters.add("met");
        filters.add("xls");
        filters.add("xlsx");

        List<String> metaFileList =new ArrayList<>();
        List<IFileset> allFiles=folder.listFiles();
        // A null or empty listing yields an empty list, never null, so callers can iterate
        // directly.
        if(allFiles==null || allFiles.size()==0) return metaFileList;
        for(IFileset file:allFiles){
            if (!file.getIsDirectory()) {
                for (String extension : filters) {
                    // The comparison expects getExtension to include the leading dot and ignores
                    // case, so H50E001.TXT matches "txt".
                    if (FileUtil.getExtension(file.getName()).equalsIgnoreCase("."+extension)) {
                        metaFileList.add(file.getFullPath());
                        break;
                    }
                }
            }else {
                // Subfolders are scanned depth-first and their results appended in listing order,
                // without de-duplication.
                metaFileList.addAll(findMetadataFiles(file));
            }
        }
        return metaFileList;
    }


    /**
     * Returns name unchanged for a blank setting or more than two comma parts. With name
     * "H50E001002" (10 characters): "6" gives "H50E00", "-3" gives "002", and "2,5" gives
     * positions 2 to 5 counted from 1, "50E0".
     */
    public static String frameNameSlice(String name, String frameNameSlice) {
        if (StringUtil.isEmptyOrWhiteSpace(frameNameSlice)) {
            return name;
        }
        String[] array = frameNameSlice.split(",");
        if (array.length == 1) {
            // Non-numeric parts throw NumberFormatException; surrounding spaces are not trimmed,
            // so " 6" also fails.
            int length = Integer.parseInt(array[0]);
            if (length > 0) {
                //取前length字符
                int end = Math.min(name.length(), length);
                return name.substring(0, end);
            } else {
                //取后length字符
                length = Math.abs(length);
                int start = Math.max(0, name.length() - length);
                return name.substring(start);
            }

        } else if (array.length == 2) {
            //取start-end字符
            int value0 = Integer.parseInt(array[0]);
            int value1 = Integer.parseInt(array[1]);

            // The two numbers may come in either order: "5,2" behaves like "2,5".
            int start = Math.min(value0, value1);
            // The first position is 1-based, so it is reduced by one; 0 or negative values clamp
            // to index 0.
            if (--start < 0) {  //索引位，所以-1
                start = 0;
            }
            int end = Math.max(value0, value1);
            // Only end is clamped to the name length, so a start past the end of the name makes
            // substring throw.
            if (end > name.length()) {
                end = name.length();
            }
            return name.substring(start, end);
        }
        return name;
    }

    /**
     * 读取元数据文件
     *
     * @param metaDataPath
     * @param settingParams
     * @return
     */
    public Map<String,String> readMetadata(String metaDataPath, FrameImportSettingParams settingParams){
        IFileStorage metaFileStorage = fileStorageService.openFileStorageByFilePath(metaDataPath);
        try {
            // metaDataPath is passed to getFile as given, without UploadPathConfig conversion, so
            // it must already be a storage path such as the one getMetaDataPath returns.
            IFileset metaFileset = metaFileStorage.getFile(metaDataPath);

            if(metaFileset==null){
                throw new RuntimeException("元数据路径不存在："+metaDataPath);
            }

            Map<String,String> content;
            // Only Horizontal selects readMetaHorizontal; any other value, including null, uses
            // readMeta.
            if (settingParams.getMetaTableDirection() == MetaTableDirection.Horizontal) {
                content = MetaDataReader.readMetaHorizontal(metaFileset);
            } else {
                content = MetaDataReader.readMeta(metaFileset);
            }

            return content;
        } finally {
            if(metaFileStorage!=null){
                metaFileStorage.close();
            }
        }
    }

    /**
     * 获取元数据文件 路径 有没有元数据文件,递归
     *
     * @param metaDataFolder
     * @param dataName
     * @param filters
     * @return
     */
    private static IFileset findMetaFile(IFileset metaDataFolder, String dataName, List<String> filters) {

        // Walks every level below the folder; at each folder it compares every file's full path,
        // ignoring case, with folder/name.ext for each extension, so a match must sit directly in
        // the folder being listed.
        List<IFileset> allFiles=metaDataFolder.listFiles();

        if(allFiles==null || allFiles.size()==0){
            return null;
        }
        IFileset metaFile = null;

        for(IFileset file:allFiles){
            if(!file.getIsDirectory()){
                for (String extension : filters) {
                    String metaFileName = metaDataFolder.getFileStorage().combinePaths(metaDataFolder.getFullPath(), dataName + "." + extension);
                    if (metaFileName.equalsIgnoreCase(file.getFullPath())) {
                        return  file;
                    }
                }
            }else{
                // A subfolder is searched as soon as it is met, so a deeper match can be returned
                // before later files in the same folder are checked.
                metaFile = findMetaFile(file, dataName, filters);
                if (metaFile != null) {
                    return metaFile;
                }
            }
        }
        return null;
    }
}
