/*
 * Holds one download row as plain public fields. The presenter fills them column by column from
 * the download table, and the task listener updates them in place as bytes arrive and the state
 * changes. An entry whose mimeType is "adType" marks an ad slot, not a file.
 */
package com.dallavel.gplayer.comm.download;

public class DownloadInfo {
    public long downloadId;//id
    public String name;//名称
    public String videoUrl;//视频真实地址
    public String videoSavePath;//下载保存路径
    public String webPage;//视频所属网页地址
    public String mimeType;//视频类型
    public long createTime;//添加下载创建时间
    public long videoSize;//总大小
    public long videoSizeOffset;//下载进度
    public int  state;//下载状态

    /**
     * Builds a multi-line dump of all ten fields, which the presenter logs after reading each row.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[ id=");
        builder.append(downloadId).append(" \n");
        builder.append("name=").append(name).append(" \n");
        builder.append("videoUrl=").append(videoUrl).append(" \n");
        builder.append("videoSavePath=").append(videoSavePath).append("\n");
        builder.append("webPage=").append(webPage).append("\n");
        builder.append("mimeType=").append(mimeType).append("\n");
        builder.append("createTime=").append(createTime).append("\n");
        builder.append("videoSize=").append(videoSize).append("\n");
        builder.append("videoSizeOffset=").append(videoSizeOffset).append("\n");
        builder.append("state=").append(state).append("]");
        return builder.toString();
    }
}
