/*
 * Empty class with no members; DownloadDao and OnlineSeedDao extend it.
 */
package com.dallavel.gplayer.comm.database;

public class BaseDao {
}
