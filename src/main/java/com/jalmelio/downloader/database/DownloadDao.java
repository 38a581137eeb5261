/*
 * Wraps the ORMLite DAO for FileEntity rows, keyed by a String id, the fileId given to deleteById.
 * Each operation catches SQLException, prints it and returns without rethrowing, so to callers a
 * failure looks like a missing row or a no-op.
 */
package com.jalmelio.downloader.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class DownloadDao {

    /**
     * 数据库
     */
    public Dao<FileEntity,String> dao;
    /**
     * 数据库助手类
     */
    private DatabaseHelper helper;

    public  DownloadDao(Context context){
        try {
            helper = DatabaseHelper.getHelper(context);
            Logger.d("mHelper->" + helper);
            // If getDao throws, construction fails with an IllegalStateException.
            dao= helper.getDao(FileEntity.class);
            Logger.d("mFileEntityDao->" + dao);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not create FileEntity DAO", e);
        }
    }

    /**
     * 向数据库插入信息
     * @param fileEntity 文件实体类
     */
    public void insert(FileEntity fileEntity){

        try {
            // create only inserts; if a row with the same id exists it throws, and that is
            // swallowed here, so saveOrUpdate is the way to overwrite.
            dao.create(fileEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过id在数据库中删除数据
     * @param fileId
     */
    public void deleteById(String fileId){

        try {
            dao.deleteById(fileId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    /**
     * 创建或者更新
     * @param fileEntity
     */
    public void saveOrUpdate(FileEntity fileEntity){

            try {
                // Inserts when no row has the entity's id, otherwise updates that row.
                dao.createOrUpdate(fileEntity);
            } catch (SQLException e) {
                e.printStackTrace();
            }

    }

    /**
     * 通过id获取对应的数据
     * @param id
     * @return 数据
     */
    public FileEntity queryById(String id){
        FileEntity fileEntity = null;
        try {
            // Returns null both when no row has this id and when the query fails.
            fileEntity = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileEntity;
    }

    public FileEntity queryByPackageName(String packageName){
        try {
            QueryBuilder<FileEntity,String> queryBuilder = dao.queryBuilder();
            // Filters on the package_name column; when several rows match, only the first in the
            // result list is returned.
            queryBuilder.where().eq("package_name",packageName);
            PreparedQuery<FileEntity> preparedQuery = queryBuilder.prepare();
            List<FileEntity> lists = dao.query(preparedQuery);
            if(lists == null || lists.size() == 0){
                Logger.i("lists->null");
                return null;
            }
            Logger.i("lists->"+lists.get(0));
            return lists.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
