// Stand-in for the maker's file model of one data package: walks a storage folder for package keys (folders, files or zip archives matching a pattern) and checks each package's files against the model.
package com.garralin.adf.dms.config.filemodel;

import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.config.dto.filepackage.model.ScanResultDTO;
import com.garralin.adf.dms.config.entity.DmFileData;
import com.garralin.adf.dms.config.filemodel.constant.FileModelNodeTypeEnum;
import com.garralin.adf.gis.fs.IFileset;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataPackage {

    private final Long id;

    private final DatumModelDataObject dataKeyObject;

    private final List<DatumModelDataObject> fileObjects;

    private boolean uncompress = true;

    private List<IFileset> dataCompactPackageFiles;

    private final List<ScanFileResultParam> scanFileResultParams = new ArrayList<>();

    private final List<ScanErrorMessage> scanErrorMessages = new ArrayList<>();

    private final ArchiveEnvironment archiveEnvironment = new ArchiveEnvironment();

    public DataPackage(Long id, DatumModelDataObject dataKeyObject, List<DatumModelDataObject> fileObjects) {
        this.id = id;
        this.dataKeyObject = dataKeyObject;
        this.fileObjects = fileObjects;
    }

    public Long getId() {
        return id;
    }

    public DatumModelDataObject getDataKeyObject() {
        return dataKeyObject;
    }

    /**
     * 压缩包数据包是否解压后检查；不解压时直接读取压缩包目录
     */
    public void setUncompress(boolean uncompress) {
        this.uncompress = uncompress;
    }

    /**
     * 按主文件重新检查压缩包数据包时，数据包内容取自这些压缩包
     */
    public void setDataCompactPackageFiles(List<IFileset> files) {
        this.dataCompactPackageFiles = files;
    }

    public List<ScanFileResultParam> getScanFileResultParams() {
        return scanFileResultParams;
    }

    public List<ScanErrorMessage> getScanErrorMessages() {
        return scanErrorMessages;
    }

    public ArchiveEnvironment getArchiveEnvironment() {
        return archiveEnvironment;
    }

    /**
     * 扫描目录下的数据包：逐级查找与键值对象匹配的文件夹、文件或压缩包，每个得到一个扫描结果；
     * 匹配的文件夹不再向下查找
     *
     * @param folder      扫描目录
     * @param includeRoot 未用：扫描目录本身不作为数据包（调用方都传 false）
     * @return 找到的数据包个数（含检查未通过的）
     */
    public ScanResultDTO scanFile(IFileset folder, boolean includeRoot) {
        scanFileResultParams.clear();
        scanErrorMessages.clear();
        List<IFileset> keys = new ArrayList<>();
        // 目录不存在时视为未找到数据包
        if (folder != null) {
            collectKeys(folder, keys);
        }
        for (IFileset key : keys) {
            scanFileResultParams.add(scanPackage(key.getParentFile(), key, Collections.singletonList(key)));
        }
        ScanResultDTO result = new ScanResultDTO();
        result.setDataCount(keys.size());
        return result;
    }

    /**
     * 重新检查一个数据包；检查错误只含本数据包的
     *
     * @param folder   数据包所在目录（文件、压缩包数据包的同级文件在此目录中查找）
     * @param mainFile 数据包的键值对象
     */
    public ScanFileResultParam scanFilesByMainFile(IFileset folder, IFileset mainFile) {
        scanErrorMessages.clear();
        return scanPackage(folder, mainFile, dataCompactPackageFiles);
    }

    private int keyType() {
        return dataKeyObject.getNodeType();
    }

    private boolean isKey(IFileset file) {
        boolean folderKey = keyType() == FileModelNodeTypeEnum.Folder.getValue();
        return file.getIsDirectory() == folderKey && dataKeyObject.matches(file.getName());
    }

    private void collectKeys(IFileset folder, List<IFileset> keys) {
        for (IFileset child : folder.listFiles()) {
            if (isKey(child)) {
                keys.add(child);
            } else if (child.getIsDirectory()) {
                collectKeys(child, keys);
            }
        }
    }

    private ScanFileResultParam scanPackage(IFileset folder, IFileset key, List<IFileset> archives) {
        List<FileDataUnit> files = new ArrayList<>();
        long amount = 0;
        boolean folderKey = keyType() == FileModelNodeTypeEnum.Folder.getValue();
        if (folderKey) {
            amount = addFolderFiles(key, files);
        } else if (keyType() == FileModelNodeTypeEnum.File.getValue()) {
            // 文件数据包：键值文件及同目录下同名的附属文件，如 a.tif 与 a.tfw、a.tif.aux.xml
            String prefix = FileUtil.getFileNameWithoutExtension(key.getName()).toLowerCase(Locale.ROOT) + ".";
            for (IFileset sibling : folder.listFiles()) {
                if (!sibling.getIsDirectory() && sibling.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    amount += addFile(sibling.getName(), sibling.getFullPath(), sibling.getFullPath(), new File(sibling.getFullPath()).length(), files);
                }
            }
        } else {
            for (IFileset archive : archives) {
                amount += uncompress ? addExtractedFiles(key, archive, files) : addArchiveEntries(archive, files);
            }
        }

        // 检查必需文件
        List<ScanErrorMessage> errors = new ArrayList<>();
        for (DatumModelDataObject fileObject : fileObjects) {
            if (fileObject.isRequired() && files.stream().noneMatch(f -> fileObject.matches(FileUtil.getFileName(f.getFileLocation())))) {
                ScanErrorMessage error = new ScanErrorMessage();
                error.setDataObj(fileObject);
                error.setErrorInfo(String.format("缺少必需文件（%s）", fileObject.getPattern()));
                errors.add(error);
            }
        }
        scanErrorMessages.addAll(errors);

        DmFileData data = new DmFileData();
        // 文件夹名中的点不是扩展名
        data.setDataName(folderKey ? key.getName() : FileUtil.getFileNameWithoutExtension(key.getName()));
        data.setDatatype(keyType());
        data.setDataAmount(amount);
        data.setRealPkgName(key.getName());
        // 文件、压缩包数据包的根目录是其所在目录
        data.setSrcMainPath(folderKey ? key.getFullPath() : folder.getFullPath());
        data.setContainsRootFolder(0L);
        data.setFiles(files);
        ScanFileResultParam result = new ScanFileResultParam();
        result.setData(data);
        result.setMainFilePath(key.getFullPath());
        result.setScanResult(errors.isEmpty());
        return result;
    }

    private long addFolderFiles(IFileset folder, List<FileDataUnit> files) {
        long amount = 0;
        for (IFileset child : folder.listFiles()) {
            if (child.getIsDirectory()) {
                amount += addFolderFiles(child, files);
            } else {
                amount += addFile(child.getName(), child.getFullPath(), child.getFullPath(), new File(child.getFullPath()).length(), files);
            }
        }
        return amount;
    }

    /**
     * 压缩包内文件的存储位置记为“压缩包路径/条目路径”，可读位置为解压副本
     */
    private long addExtractedFiles(IFileset key, IFileset archive, List<FileDataUnit> files) {
        File folder = archiveEnvironment.extract(key, archive);
        List<File> extracted = cn.hutool.core.io.FileUtil.loopFiles(folder);
        extracted.sort(null);
        long amount = 0;
        for (File file : extracted) {
            String entryName = folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
            amount += addFile(file.getName(), archive.getFullPath() + "/" + entryName, file.getPath(), file.length(), files);
        }
        return amount;
    }

    /**
     * 不解压，只读压缩包目录；可读位置与存储位置相同
     */
    private long addArchiveEntries(IFileset archive, List<FileDataUnit> files) {
        long amount = 0;
        try (InputStream inputStream = archive.openFileStream();
             ZipInputStream zipStream = new ZipInputStream(inputStream, ArchiveEnvironment.ENTRY_NAME_CHARSET)) {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                long size = entry.getSize();
                if (size < 0) {
                    // 条目头中没有大小时只能读完得到
                    size = 0;
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = zipStream.read(buffer)) > 0) {
                        size += count;
                    }
                }
                String location = archive.getFullPath() + "/" + entry.getName();
                amount += addFile(FileUtil.getFileName(entry.getName()), location, location, size, files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("压缩包读取失败：" + archive.getFullPath(), e);
        }
        return amount;
    }

    private long addFile(String fileName, String location, String sourceLocation, long size, List<FileDataUnit> files) {
        FileDataUnit unit = new FileDataUnit();
        unit.setFileLocation(location);
        unit.setFileSourceLocation(sourceLocation);
        List<String> properties = new ArrayList<>();
        for (DatumModelDataObject fileObject : fileObjects) {
            if (fileObject.getProperty() != null && fileObject.matches(fileName) && !properties.contains(fileObject.getProperty())) {
                properties.add(fileObject.getProperty());
            }
        }
        unit.setProperties(properties);
        files.add(unit);
        return size;
    }
}
