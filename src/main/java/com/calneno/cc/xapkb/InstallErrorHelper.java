/*
 * Turns the integer status codes that PackageInstaller reports for an install session into an
 * ErrorInfo of Chinese title, description and optional fix advice, plus a constant-like name for
 * logging. getErrorInfo picks fixed texts per known status; only generic failures and unrecognised
 * codes look at the system's detailed message, where getFailureSolution searches it for keywords.
 * No state is kept, so any method can be called at any time.
 */
package com.calneno.cc.xapkb;

import android.content.pm.PackageInstaller;

/**
 * 安装错误码帮助类
 * 
 * 功能：
 * - 将 PackageInstaller 错误码转换为用户友好的错误信息
 * - 提供详细的错误描述和解决方案
 */
public class InstallErrorHelper {

    /**
     * 错误信息封装
     */
    public static class ErrorInfo {
        public String title;        // 错误标题
        public String message;      // 错误描述
        public String solution;     // 解决方案

        public ErrorInfo(String title, String message, String solution) {
            this.title = title;
            this.message = message;
            this.solution = solution;
        }

        /**
         * The advice is appended only when solution is non-null and non-empty, so for
         * STATUS_FAILURE_ABORTED, whose solution is null, the full message is just "用户取消了安装操作".
         */
        public String getFullMessage() {
            if (solution != null && !solution.isEmpty()) {
                return message + "\n\n解决方案：" + solution;
            }
            return message;
        }
    }

    /**
     * 根据错误码获取错误信息
     * 
     * @param statusCode PackageInstaller.STATUS_* 错误码
     * @param detailedMessage 来自系统的详细错误信息（可选）
     * @return ErrorInfo 包含错误标题、描述和解决方案
     */
    public static ErrorInfo getErrorInfo(int statusCode, String detailedMessage) {
        // Each recognised STATUS_* constant returns fixed texts and ignores detailedMessage. The
        // detailed message is used only by the STATUS_FAILURE case and the default case.
        switch (statusCode) {
            case PackageInstaller.STATUS_SUCCESS:
                return new ErrorInfo(
                    "安装成功",
                    "应用已成功安装",
                    null
                );

            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                return new ErrorInfo(
                    "等待用户确认",
                    "需要用户确认安装",
                    "请点击确认按钮继续安装"
                );

            case PackageInstaller.STATUS_FAILURE_ABORTED:
                return new ErrorInfo(
                    "安装已取消",
                    "用户取消了安装操作",
                    null
                );

            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                return new ErrorInfo(
                    "安装被阻止",
                    "系统阻止了应用安装",
                    "请在设置中允许从此来源安装应用\n设置 → 安全 → 未知来源 / 安装未知应用"
                );

            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                return new ErrorInfo(
                    "安装冲突",
                    "设备上已存在签名不同的同名应用",
                    "请先卸载现有应用，然后重新安装\n或者这是不同签名的更新版本"
                );

            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                return new ErrorInfo(
                    "应用不兼容",
                    "应用与当前设备或系统版本不兼容",
                    "检查应用要求：\n• 最低 Android 版本是否符合\n• CPU 架构是否匹配（ARM/x86）\n• 屏幕密度要求"
                );

            case PackageInstaller.STATUS_FAILURE_INVALID:
                return new ErrorInfo(
                    "APK 文件无效",
                    "APK 文件已损坏或格式错误",
                    "请重新下载 APK 文件，确保文件完整性\n" +
                    "• 检查文件是否下载完整\n" +
                    "• 尝试从其他来源下载"
                );

            case PackageInstaller.STATUS_FAILURE_STORAGE:
                return new ErrorInfo(
                    "存储空间不足",
                    "设备存储空间不足，无法安装应用",
                    "请释放存储空间：\n" +
                    "• 清理应用缓存\n" +
                    "• 删除不需要的文件\n" +
                    "• 卸载不常用的应用"
                );

            // The title and message are fixed, but the advice is chosen from the system message.
            // That can yield e.g. the downgrade hint instead of the generic one.
            case PackageInstaller.STATUS_FAILURE:
                // 通用失败，尝试根据详细信息提供更具体的建议
                String solution = getFailureSolution(detailedMessage);
                return new ErrorInfo(
                    "安装失败",
                    "应用安装失败",
                    solution
                );

            default:
                // An unrecognised code shows the system text as the message, or a fixed text when
                // it is null. The code itself goes into the advice; for example, 65535 gives
                // "错误代码: 65535" followed by the retry hint.
                String msg = detailedMessage != null ? detailedMessage : "发生未知错误";
                String defaultSolution = "错误代码: " + statusCode + "\n请尝试重新安装，或联系开发者";
                return new ErrorInfo("未知错误", msg, defaultSolution);
        }
    }

    /**
     * 根据详细错误信息提供具体的解决方案
     */
    private static String getFailureSolution(String detailedMessage) {
        if (detailedMessage == null) {
            return "请检查应用包是否完整，并确保设备有足够空间";
        }

        // The text is lowercased so that "Signature" or "SPACE" still match the English keywords.
        // The Chinese keywords are unaffected by case.
        String lowerMessage = detailedMessage.toLowerCase();
        
        // The checks run in a fixed order and the first match wins. A message containing both
        // "signature" and "space" gets only the signature advice, so reordering these blocks
        // changes the result.
        if (lowerMessage.contains("signature") || lowerMessage.contains("签名")) {
            return "签名验证失败，请确保 APK 文件未被篡改";
        }

        if (lowerMessage.contains("space") || lowerMessage.contains("空间")) {
            return "存储空间不足，请清理设备存储后重试";
        }

        if (lowerMessage.contains("permission") || lowerMessage.contains("权限")) {
            return "缺少必要权限，请在设置中授予安装权限";
        }

        if (lowerMessage.contains("downgrade") || lowerMessage.contains("降级")) {
            return "不允许降级安装，请先卸载现有版本";
        }

        if (lowerMessage.contains("verification") || lowerMessage.contains("验证")) {
            return "应用验证失败，请从可信来源下载";
        }

        // When no keyword matches, the advice is the same as for a null message.
        return "请检查应用包是否完整，并确保设备有足够空间";
    }

    /**
     * 获取状态码对应的常量名（用于调试）
     */
    public static String getStatusName(int statusCode) {
        // Covers the same nine constants as getErrorInfo. Any other value is rendered with its
        // number, e.g. "UNKNOWN(65535)".
        switch (statusCode) {
            case PackageInstaller.STATUS_SUCCESS:
                return "SUCCESS";
            case PackageInstaller.STATUS_FAILURE:
                return "FAILURE";
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                return "FAILURE_ABORTED";
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                return "FAILURE_BLOCKED";
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                return "FAILURE_CONFLICT";
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                return "FAILURE_INCOMPATIBLE";
            case PackageInstaller.STATUS_FAILURE_INVALID:
                return "FAILURE_INVALID";
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                return "FAILURE_STORAGE";
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                return "PENDING_USER_ACTION";
            default:
                return "UNKNOWN(" + statusCode + ")";
        }
    }
}
