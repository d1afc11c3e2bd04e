/*
 * Sets up and checks a SQLite schema of three tables, tb_user, TrainingClassDetailData and
 * TrainingClassListData, for the ElmetraTvDatabase base class. Method a builds an anonymous h0.a
 * subclass whose methods create, drop and verify these tables, hands it to a new h0 and asks the
 * incoming configuration's factory for the result. Method d empties all three tables, then
 * checkpoints and compacts the file. Three accessors each lazily create one DAO, caching it in a
 * volatile field behind double-checked locking so concurrent callers share one instance.
 */
package com.elmetra.base.room;

import c.b0.h0;
import c.b0.v;
import c.b0.x0.h_2;

import app.database.dao.TrainingClassDao;
import app.database.dao.TrainingClassDetailDaoImpl;
import app.database.dao.TrainingClassDaoImpl;
import app.database.dao.TrainingClassListDao;
import app.database.dao.UserDao;
import app.database.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ElmetraTvDatabase_Impl extends ElmetraTvDatabase {
  /**
   * Volatile so the unlocked null check in user() sees a fully constructed instance published by
   * another thread.
   */
  public volatile UserDao userDao;

  /**
   * Holds the TrainingClassDetailDaoImpl built by classDao().
   */
  public volatile TrainingClassDao trainingClassDao;

  /**
   * Holds the TrainingClassDaoImpl built by classListDao().
   */
  public volatile TrainingClassListDao trainingClassListDao;

  /**
   * Returns the c.d0.a.d_2 that configuration.a creates from a builder seeded with configuration.b
   * and configuration.c plus the h0 wrapping the schema callback below.
   */
  @Override
  public c.d0.a.d_2 a(c.b0.d_2 configuration) {
    // The first hash string given to h0 here is the same value the callback's a writes into
    // room_master_table, so the two must be kept in step when the schema changes.
    final h0 _openCallback = new h0(configuration, new h0.a(2) {
      // Creates the three tables, their unique indexes and room_master_table; IF NOT EXISTS lets
      // it run against a file that already holds some of them without failing.
      @Override
      public void a(c.d0.a.c_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_user` (`user_id` TEXT NOT NULL, `access_token` TEXT NOT NULL, `refresh_token` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `expire_in` INTEGER NOT NULL, `token_type` TEXT NOT NULL, `new_created` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // Columns without NOT NULL here are exactly those whose third h_2.a argument in g is
        // false, so nullability must be changed in both places together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrainingClassDetailData` (`class_id` INTEGER NOT NULL, `background_img` TEXT NOT NULL, `name` TEXT NOT NULL, `sports_time` INTEGER NOT NULL, `level` TEXT NOT NULL, `level_num` TEXT NOT NULL, `source_package` TEXT NOT NULL, `is_long_video_fitness` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `desc` TEXT NOT NULL, `default_show_sex` INTEGER NOT NULL, `interactive_js_name` TEXT, `apparatus` TEXT, `equip_capacity_data` TEXT, `steps_list` TEXT, `need_charge` INTEGER NOT NULL, `commended_user` TEXT, `consideratirons` TEXT, `not_commended_user` TEXT, `training_body` TEXT, `training_recommendations` TEXT, `training_type` TEXT, PRIMARY KEY(`class_id`))");
        // g expects this index by this exact name, so renaming it here alone would make
        // verification fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TrainingClassDetailData_class_id` ON `TrainingClassDetailData` (`class_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrainingClassListData` (`id` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `icon_url` TEXT NOT NULL, `label_flag` INTEGER NOT NULL, `name` TEXT NOT NULL, `level` TEXT NOT NULL, `images` TEXT NOT NULL, `updateTime` INTEGER, `need_charge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TrainingClassListData_id` ON `TrainingClassListData` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id however often this runs; the stored
        // identity_hash is the string also passed to h0.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e2fb6779baf7fcbe7d4e8d79528af98')");
      }

      // Drops the three app tables but leaves room_master_table, then forwards the same handle to
      // b of each h_4 entry.
      @Override
      public void b(c.d0.a.c_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_user`");
        _db.execSQL("DROP TABLE IF EXISTS `TrainingClassDetailData`");
        _db.execSQL("DROP TABLE IF EXISTS `TrainingClassListData`");
        // h_4 may be null, so every notification loop is guarded; the size is read once before
        // iterating.
        if (h_4 != null) {
          for (int _i = 0, _size = h_4.size(); _i < _size; _i++) {
            h_4.get(_i).b(_db);
          }
        }
      }

      // Creates nothing itself; it only forwards the handle to a of each h_4 entry.
      @Override
      public void c(c.d0.a.c_2 _db) {
        if (h_4 != null) {
          for (int _i = 0, _size = h_4.size(); _i < _size; _i++) {
            h_4.get(_i).a(_db);
          }
        }
      }

      // Stores the handle in the inherited a_4 field first, then passes it to the outer a and
      // finally notifies each h_4 entry through c.
      @Override
      public void d(c.d0.a.c_2 _db) {
        a_4 = _db;
        // The qualifier is required because this anonymous class has its own a with the same
        // parameter type, which an unqualified call would reach instead.
        ElmetraTvDatabase_Impl.this.a(_db);
        if (h_4 != null) {
          for (int _i = 0, _size = h_4.size(); _i < _size; _i++) {
            h_4.get(_i).c(_db);
          }
        }
      }

      // Delegates entirely to c.b0.x0.c_2.a with the handle.
      @Override
      public void f(c.d0.a.c_2 _db) {
        c.b0.x0.c_2.a(_db);
      }

      // For each table it builds the expected h_2 from column, foreign-key and index descriptions,
      // reads the actual one with h_2.a(_db, name) and compares them with equals. The first
      // mismatch returns h0.b(false, ...) carrying both descriptions, and later tables are not
      // checked; only when all three match does it return h0.b(true, null).
      @Override
      public h0.b g(c.d0.a.c_2 _db) {
        // Map capacity equals the column count: 7 here, 22 and 9 below. The fourth h_2.a argument
        // is 1 only for the table's primary-key column.
        final HashMap<String, h_2.a> _columnsTbUser = new HashMap<String, h_2.a>(7);
        _columnsTbUser.put("user_id", new h_2.a("user_id", "TEXT", true, 1, null, 1));
        _columnsTbUser.put("access_token", new h_2.a("access_token", "TEXT", true, 0, null, 1));
        _columnsTbUser.put("refresh_token", new h_2.a("refresh_token", "TEXT", true, 0, null, 1));
        _columnsTbUser.put("timestamp", new h_2.a("timestamp", "INTEGER", true, 0, null, 1));
        _columnsTbUser.put("expire_in", new h_2.a("expire_in", "INTEGER", true, 0, null, 1));
        _columnsTbUser.put("token_type", new h_2.a("token_type", "TEXT", true, 0, null, 1));
        _columnsTbUser.put("new_created", new h_2.a("new_created", "INTEGER", true, 0, null, 1));
        // tb_user declares no foreign keys and no indexes, so both expected sets stay empty.
        final HashSet<h_2.b> _foreignKeysTbUser = new HashSet<h_2.b>(0);
        final HashSet<h_2.d_2> _indicesTbUser = new HashSet<h_2.d_2>(0);
        final h_2 _infoTbUser = new h_2("tb_user", _columnsTbUser, _foreignKeysTbUser, _indicesTbUser);
        final h_2 _existingTbUser = h_2.a(_db, "tb_user");
        if (! _infoTbUser.equals(_existingTbUser)) {
          return new h0.b(false, "tb_user(com.elmetra.base.room.entity.UserEntity).\n"
                  + " Expected:\n" + _infoTbUser + "\n"
                  + " Found:\n" + _existingTbUser);
        }
        final HashMap<String, h_2.a> _columnsTrainingClassDetailData = new HashMap<String, h_2.a>(22);
        _columnsTrainingClassDetailData.put("class_id", new h_2.a("class_id", "INTEGER", true, 1, null, 1));
        _columnsTrainingClassDetailData.put("background_img", new h_2.a("background_img", "TEXT", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("name", new h_2.a("name", "TEXT", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("sports_time", new h_2.a("sports_time", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("level", new h_2.a("level", "TEXT", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("level_num", new h_2.a("level_num", "TEXT", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("source_package", new h_2.a("source_package", "TEXT", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("is_long_video_fitness", new h_2.a("is_long_video_fitness", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("calorie", new h_2.a("calorie", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("desc", new h_2.a("desc", "TEXT", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("default_show_sex", new h_2.a("default_show_sex", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("interactive_js_name", new h_2.a("interactive_js_name", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("apparatus", new h_2.a("apparatus", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("equip_capacity_data", new h_2.a("equip_capacity_data", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("steps_list", new h_2.a("steps_list", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("need_charge", new h_2.a("need_charge", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassDetailData.put("commended_user", new h_2.a("commended_user", "TEXT", false, 0, null, 1));
        // Column names are compared as written, so consideratirons here and in the CREATE
        // statement must stay identical.
        _columnsTrainingClassDetailData.put("consideratirons", new h_2.a("consideratirons", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("not_commended_user", new h_2.a("not_commended_user", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("training_body", new h_2.a("training_body", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("training_recommendations", new h_2.a("training_recommendations", "TEXT", false, 0, null, 1));
        _columnsTrainingClassDetailData.put("training_type", new h_2.a("training_type", "TEXT", false, 0, null, 1));
        final HashSet<h_2.b> _foreignKeysTrainingClassDetailData = new HashSet<h_2.b>(0);
        final HashSet<h_2.d_2> _indicesTrainingClassDetailData = new HashSet<h_2.d_2>(1);
        // The true flag pairs with CREATE UNIQUE INDEX in the callback's a, over class_id alone.
        _indicesTrainingClassDetailData.add(new h_2.d_2("index_TrainingClassDetailData_class_id", true, Arrays.asList("class_id")));
        final h_2 _infoTrainingClassDetailData = new h_2("TrainingClassDetailData", _columnsTrainingClassDetailData, _foreignKeysTrainingClassDetailData, _indicesTrainingClassDetailData);
        final h_2 _existingTrainingClassDetailData = h_2.a(_db, "TrainingClassDetailData");
        if (! _infoTrainingClassDetailData.equals(_existingTrainingClassDetailData)) {
          return new h0.b(false, "TrainingClassDetailData(com.elmetra.base.room.entity.TrainingClassDetailData).\n"
                  + " Expected:\n" + _infoTrainingClassDetailData + "\n"
                  + " Found:\n" + _existingTrainingClassDetailData);
        }
        final HashMap<String, h_2.a> _columnsTrainingClassListData = new HashMap<String, h_2.a>(9);
        _columnsTrainingClassListData.put("id", new h_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsTrainingClassListData.put("duration", new h_2.a("duration", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassListData.put("icon_url", new h_2.a("icon_url", "TEXT", true, 0, null, 1));
        _columnsTrainingClassListData.put("label_flag", new h_2.a("label_flag", "INTEGER", true, 0, null, 1));
        _columnsTrainingClassListData.put("name", new h_2.a("name", "TEXT", true, 0, null, 1));
        _columnsTrainingClassListData.put("level", new h_2.a("level", "TEXT", true, 0, null, 1));
        _columnsTrainingClassListData.put("images", new h_2.a("images", "TEXT", true, 0, null, 1));
        // updateTime is the only column of this table without NOT NULL in the CREATE statement,
        // hence the one false flag here.
        _columnsTrainingClassListData.put("updateTime", new h_2.a("updateTime", "INTEGER", false, 0, null, 1));
        _columnsTrainingClassListData.put("need_charge", new h_2.a("need_charge", "INTEGER", true, 0, null, 1));
        final HashSet<h_2.b> _foreignKeysTrainingClassListData = new HashSet<h_2.b>(0);
        final HashSet<h_2.d_2> _indicesTrainingClassListData = new HashSet<h_2.d_2>(1);
        _indicesTrainingClassListData.add(new h_2.d_2("index_TrainingClassListData_id", true, Arrays.asList("id")));
        final h_2 _infoTrainingClassListData = new h_2("TrainingClassListData", _columnsTrainingClassListData, _foreignKeysTrainingClassListData, _indicesTrainingClassListData);
        final h_2 _existingTrainingClassListData = h_2.a(_db, "TrainingClassListData");
        if (! _infoTrainingClassListData.equals(_existingTrainingClassListData)) {
          return new h0.b(false, "TrainingClassListData(com.elmetra.base.room.entity.TrainingClassListData).\n"
                  + " Expected:\n" + _infoTrainingClassListData + "\n"
                  + " Found:\n" + _existingTrainingClassListData);
        }
        return new h0.b(true, null);
      }

      // Nothing runs at this callback point.
      @Override
      public void e(c.d0.a.c_2 _db) {
      }
    }, "6e2fb6779baf7fcbe7d4e8d79528af98", "e26353de7d3436619ec968d108d5754e");
    final c.d0.a.d_2.b _sqliteConfig = c.d0.a.d_2.b.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final c.d0.a.d_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the three table names with no shadow tables or views; a new table has to be added to
   * this list as well.
   */
  @Override
  public v f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new v(this, _shadowTablesMap, _viewTables, "tb_user","TrainingClassDetailData","TrainingClassListData");
  }

  /**
   * Calls super.a, takes the handle from super.k().b(), and runs the three DELETEs between super.c
   * and super.q; super.g sits in finally so it runs even when a DELETE throws.
   */
  @Override
  public void d() {
    super.a();
    final c.d0.a.c_2 _db = super.k().b();
    try {
      super.c();
      _db.execSQL("DELETE FROM `tb_user`");
      _db.execSQL("DELETE FROM `TrainingClassDetailData`");
      _db.execSQL("DELETE FROM `TrainingClassListData`");
      super.q();
    } finally {
      super.g();
      // Only the checkpoint's side effect is wanted, so the object returned by b is closed at
      // once.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped while one is still
      // active on this handle.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The unlocked read returns a cached DAO cheaply; the second check under the monitor ensures
   * only one UserDaoImpl is created when two threads both pass the first check.
   */
  @Override
  public UserDao user() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Same double-checked pattern as user(), building a TrainingClassDetailDaoImpl.
   */
  @Override
  public TrainingClassDao classDao() {
    if (trainingClassDao != null) {
      return trainingClassDao;
    } else {
      synchronized(this) {
        if(trainingClassDao == null) {
          trainingClassDao = new TrainingClassDetailDaoImpl(this);
        }
        return trainingClassDao;
      }
    }
  }

  /**
   * Same double-checked pattern, building a TrainingClassDaoImpl for the list DAO.
   */
  @Override
  public TrainingClassListDao classListDao() {
    if (trainingClassListDao != null) {
      return trainingClassListDao;
    } else {
      synchronized(this) {
        if(trainingClassListDao == null) {
          trainingClassListDao = new TrainingClassDaoImpl(this);
        }
        return trainingClassListDao;
      }
    }
  }
}
