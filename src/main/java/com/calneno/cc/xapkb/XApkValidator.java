/*
 * Checks an XAPK, APKS or APKM package file and reports errors and warnings in a ValidationResult.
 * validate first runs file-level checks, then asks UniversalPackageParser for the format, opens
 * the file as a ZIP and collects its entry names once. It then runs the check for that format and
 * a shared APK-entry check, all against the same name set. Every step adds messages to the one
 * result object and does not throw. quickValidate runs only the file-level checks and the format
 * lookup, without opening the archive.
 */
package com.calneno.cc.xapkb;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * 包格式校验器
 * 
 * 功能：
 * 1. 校验包格式是否合法
 * 2. 校验内部结构是否完整
 * 3. 校验内容是否一致
 */
public class XApkValidator {
    
    /**
     * Log tag for every message written by this class.
     */
    private static final String TAG = "XApkValidator";
    
    /**
     * 校验结果
     */
    public static class ValidationResult {
        /**
         * Starts true and is set false only by addError, so it is false exactly when at least one
         * error was added through that method.
         */
        public boolean isValid;
        public List<String> errors;
        public List<String> warnings;
        /**
         * Set directly by validateContent when any entry name ends in ".obb", ignoring case,
         * rather than through a method.
         */
        public boolean containsObbFiles;
        
        public ValidationResult() {
            this.isValid = true;
            this.errors = new ArrayList<>();
            this.warnings = new ArrayList<>();
            this.containsObbFiles = false;
        }
        
        public void addError(String error) {
            this.errors.add(error);
            this.isValid = false;
        }
        
        public void addWarning(String warning) {
            this.warnings.add(warning);
        }
        
        public boolean hasErrors() {
            return !errors.isEmpty();
        }
        
        public boolean hasWarnings() {
            return !warnings.isEmpty();
        }
        
        public boolean hasObbFiles() {
            return containsObbFiles;
        }
        
        /**
         * Builds a one-line status. For example, a valid result with 2 warnings gives the pass
         * text followed by "（有 2 个警告）", and an invalid one with 1 error and 0 warnings gives only
         * the error count.
         */
        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            
            if (isValid) {
                sb.append("校验通过");
                if (hasWarnings()) {
                    sb.append("（有 ").append(warnings.size()).append(" 个警告）");
                }
            } else {
                sb.append("校验失败：").append(errors.size()).append(" 个错误");
                if (hasWarnings()) {
                    sb.append("，").append(warnings.size()).append(" 个警告");
                }
            }
            
            return sb.toString();
        }
        
        @Override
        public String toString() {
            // Builds a multi-line report with a status line, then numbered error and warning
            // sections, each starting at 1 and left out when empty.
            StringBuilder sb = new StringBuilder();
            sb.append("=== 校验结果 ===\n");
            sb.append("状态: ").append(isValid ? "✅ 通过" : "❌ 失败").append("\n");
            
            if (hasErrors()) {
                sb.append("\n错误:\n");
                for (int i = 0; i < errors.size(); i++) {
                    sb.append("  ").append(i + 1).append(". ")
                      .append(errors.get(i)).append("\n");
                }
            }
            
            if (hasWarnings()) {
                sb.append("\n警告:\n");
                for (int i = 0; i < warnings.size(); i++) {
                    sb.append("  ").append(i + 1).append(". ")
                      .append(warnings.get(i)).append("\n");
                }
            }
            
            return sb.toString();
        }
    }
    
    /**
     * 校验包文件（完整校验）
     * 
     * @param file 包文件
     * @return 校验结果
     */
    public static ValidationResult validate(File file) {
        ValidationResult result = new ValidationResult();
        
        // 步骤 1：基础校验
        if (!validateBasic(file, result)) {
            // A failed file-level check ends validation early, and its one error is the only error
            // in the result.
            return result;
        }
        
        // 步骤 2：检测格式
        PackageFormat format = UniversalPackageParser.detectFormat(file);
        // An unrecognised format stops here, before the ZIP is opened.
        if (format == PackageFormat.UNKNOWN) {
            result.addError("无法识别的文件格式");
            return result;
        }
        
        Log.i(TAG, "检测到格式: " + format.getDisplayName());
        
        // 步骤 3：打开 ZIP 文件
        ZipFile zipFile = null;
        // A file that passes the format check can still fail to open as a ZIP. The IOException
        // then becomes an error instead of being thrown.
        try {
            zipFile = new ZipFile(file);
            
            // 步骤 4：根据格式校验
            validateContent(zipFile, format, result);
            
        } catch (IOException e) {
            result.addError("无法读取 ZIP 文件: " + e.getMessage());
            Log.e(TAG, "读取 ZIP 失败", e);
        } finally {
            // The ZipFile is closed on both the success path and the error path. A failure while
            // closing is only logged, so the result is unchanged.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.w(TAG, "关闭 ZipFile 失败", e);
                }
            }
        }
        
        Log.i(TAG, result.getSummary());
        return result;
    }
    
    /**
     * 基础校验
     */
    private static boolean validateBasic(File file, ValidationResult result) {
        // 文件为 null
        if (file == null) {
            result.addError("文件对象为 null");
            return false;
        }
        
        // 文件不存在
        if (!file.exists()) {
            result.addError("文件不存在: " + file.getPath());
            return false;
        }
        
        // 不是文件
        if (!file.isFile()) {
            result.addError("不是有效的文件");
            return false;
        }
        
        // 文件为空
        if (file.length() == 0) {
            result.addError("文件大小为 0");
            return false;
        }
        
        // 文件扩展名检查（宽松）
        String name = file.getName().toLowerCase();
        if (!name.endsWith(".xapk") && !name.endsWith(".apks") && !name.endsWith(".apkm")) {
            result.addWarning("文件扩展名不标准: " + name);
            // 不返回 false，继续校验
        }
        
        return true;
    }
    
    /**
     * 内容校验
     */
    private static void validateContent(ZipFile zipFile, PackageFormat format, 
                                        ValidationResult result) {
        // 获取所有条目（只记录文件名）
        Set<String> entryNames = new HashSet<>();
        // Entries are read into a set, so duplicate names count once and later checks use exact,
        // case-sensitive name matches.
        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        
        while (entries.hasMoreElements()) {
            ZipArchiveEntry entry = entries.nextElement();
            String entryName = entry.getName();
            
            if (entryName == null) {
                continue;
            }
            
            entryNames.add(entryName);
            
            // OBB detection ignores case, so "main.OBB" counts as an OBB file.
            if (entryName.toLowerCase().endsWith(".obb")) {
                result.containsObbFiles = true;
            }
        }
        
        Log.d(TAG, "ZIP 文件包含 " + entryNames.size() + " 个条目");
        
        // 根据格式校验
        switch (format) {
            case XAPK:
                validateXapk(zipFile, entryNames, result);
                break;
                
            case APKS:
                validateApks(zipFile, entryNames, result);
                break;
                
            case APKM:
                validateApkm(zipFile, entryNames, result);
                break;
                
            // Any format other than the three handled here adds an error. The APK check below
            // still runs afterwards.
            default:
                result.addError("未知格式");
                break;
        }
        
        // APK 文件校验（所有格式都需要）
        validateApkFiles(entryNames, result);
    }
    
    /**
     * XAPK 格式校验
     */
    private static void validateXapk(ZipFile zipFile, Set<String> entryNames, 
                                     ValidationResult result) {
        // 检查 manifest.json
        boolean hasManifest = entryNames.contains("manifest.json");
        // Only an exact root entry named "manifest.json" counts. A missing manifest is a warning,
        // not an error.
        if (!hasManifest) {
            result.addWarning("缺少 manifest.json，将使用降级解析方案");
        }
        
        // 如果有 manifest，进一步校验
        if (hasManifest) {
            try {
                ZipArchiveEntry manifestEntry = zipFile.getEntry("manifest.json");
                try (Reader reader = new InputStreamReader(
                        zipFile.getInputStream(manifestEntry), "UTF-8")) {
                    XApk.XApkManifest manifest = XApk.XApkManifest.newInstance(reader);
                    
                    // A manifest that parses to null is an error. A read or parse exception is
                    // also an error, and its message is added to the text.
                    if (manifest != null) {
                        validateManifest(manifest, entryNames, result);
                    } else {
                        result.addError("manifest.json 解析失败");
                    }
                }
                
            } catch (Exception e) {
                result.addError("读取 manifest.json 失败: " + e.getMessage());
                Log.e(TAG, "解析 manifest 失败", e);
            }
        }
        
        // 检查 icon（可选）
        if (!entryNames.contains("icon.png")) {
            result.addWarning("缺少 icon.png");
        }
    }
    
    /**
     * APKS 格式校验
     */
    private static void validateApks(ZipFile zipFile, Set<String> entryNames, 
                                     ValidationResult result) {
        // 检查 BundleConfig.pb（必须）
        if (!entryNames.contains("BundleConfig.pb")) {
            result.addError("缺少 BundleConfig.pb");
        }
    }
    
    /**
     * APKM 格式校验
     */
    private static void validateApkm(ZipFile zipFile, Set<String> entryNames, 
                                     ValidationResult result) {
        // 检查 info.json（必须）
        if (!entryNames.contains("info.json")) {
            result.addError("缺少 info.json");
        } else {
            try {
                ZipArchiveEntry infoEntry = zipFile.getEntry("info.json");
                try (Reader reader = new InputStreamReader(
                        zipFile.getInputStream(infoEntry), "UTF-8")) {
                    ApkmParser.InfoJson info = JsonUtils.objectFromJson(reader, ApkmParser.InfoJson.class);
                    
                    // A null parse result is an error, but an empty or missing package name is
                    // only a warning.
                    if (info == null) {
                        result.addError("info.json 解析失败");
                    } else if (info.getPackageName() == null || info.getPackageName().isEmpty()) {
                        result.addWarning("info.json 中缺少包名");
                    }
                }
                
            } catch (Exception e) {
                result.addError("读取 info.json 失败: " + e.getMessage());
                Log.e(TAG, "解析 info.json 失败", e);
            }
        }
    }
    
    /**
     * 校验 Manifest 内容
     */
    private static void validateManifest(XApk.XApkManifest manifest, Set<String> entryNames, 
                                         ValidationResult result) {
        // 校验 split_apks
        if (manifest.splitApks != null && !manifest.splitApks.isEmpty()) {
            Log.d(TAG, "校验 " + manifest.splitApks.size() + " 个 Split APK");
            
            for (XApk.SplitApk splitApk : manifest.splitApks) {
                // Each declared split file must match an entry name exactly, path included. A null
                // file name is never in the set, so it is reported as missing.
                if (!entryNames.contains(splitApk.file)) {
                    result.addError("缺少声明的 Split APK: " + splitApk.file);
                }
            }
        } else {
            // An empty or absent split list adds a warning, not an error.
            result.addWarning("manifest 中未声明 Split APK");
        }
        
        // 校验 OBB
        if (manifest.Expansions != null && !manifest.Expansions.isEmpty()) {
            Log.d(TAG, "校验 " + manifest.Expansions.size() + " 个 OBB 文件");
            
            for (XApk.XApkExpansion obb : manifest.Expansions) {
                if (!entryNames.contains(obb.File)) {
                    result.addError("缺少声明的 OBB 文件: " + obb.File);
                }
            }
        }
        
        // 校验包名
        if (manifest.PackageName == null || manifest.PackageName.isEmpty()) {
            result.addWarning("manifest 中缺少包名");
        }
        
        // 校验版本
        if (manifest.VersionName == null || manifest.VersionName.isEmpty()) {
            result.addWarning("manifest 中缺少版本名");
        }
    }
    
    /**
     * 校验 APK 文件
     */
    private static void validateApkFiles(Set<String> entryNames, ValidationResult result) {
        int apkCount = 0;
        boolean hasBase = false;
        String baseCandidate = null;
        
        for (String entryName : entryNames) {
            // The ".apk" suffix test is case-sensitive, so "BASE.APK" is not counted.
            if (entryName.endsWith(".apk")) {
                apkCount++;
                
                // 检查是否有 base.apk
                if (entryName.equals("base.apk") || entryName.contains("/base.apk")) {
                    hasBase = true;
                }
                
                // 查找可能的主 APK
                String lowerName = entryName.toLowerCase();
                // Any name containing "base" qualifies. So does any APK whose lowercased name
                // contains neither "config." nor "split_". For example "app.apk" qualifies and
                // "config.en.apk" does not.
                if (lowerName.contains("base") || 
                    (lowerName.matches(".*[^/]+\\.apk") && 
                     !lowerName.contains("config.") && 
                     !lowerName.contains("split_"))) {
                    // The first match wins, but set iteration order is not archive order, so which
                    // name becomes the candidate is not fixed.
                    if (baseCandidate == null) {
                        baseCandidate = entryName;
                    }
                }
            }
        }
        
        // Missing APKs are an error for every format, including XAPK files that passed the
        // manifest checks.
        if (apkCount == 0) {
            result.addError("未找到任何 APK 文件");
        } else {
            Log.d(TAG, "找到 " + apkCount + " 个 APK 文件");
            
            // A single APK is accepted without any base check. With several APKs, a warning is
            // added only if there is no base.apk and no candidate, for example when the only
            // entries are "split_a.apk" and "config.en.apk".
            if (apkCount > 1 && !hasBase) {
                // 多个 APK 但没有 base，可能有问题
                if (baseCandidate != null) {
                    Log.d(TAG, "未找到标准 base.apk，但发现可能的主 APK: " + baseCandidate);
                    // 不报告错误，允许继续
                } else {
                    result.addWarning("多个 APK 但未找到 base.apk（可能使用了非标准命名）");
                }
            }
        }
    }
    
    /**
     * 快速校验（基础项与格式支持）
     * 
     * @param file 包文件
     * @return 是否通过基础校验且格式受支持
     */
    public static boolean quickValidate(File file) {
        // This result is only a message sink for validateBasic and is discarded. Callers get a
        // boolean.
        ValidationResult result = new ValidationResult();
        
        if (!validateBasic(file, result)) {
            return false;
        }
        
        PackageFormat format = UniversalPackageParser.detectFormat(file);
        // True only when the detected format reports itself as supported. The archive contents are
        // never examined.
        return format.isSupported();
    }
}
