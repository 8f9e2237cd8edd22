/*
 * When run as a standalone program, writes an ORMLite table configuration file named
 * ormlite_config.txt that covers the four persisted entity classes.
 */
package com.caldabex.sshcommander.database.utils;

import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * These are the same four classes DatabaseHelper creates tables for. A class left out here
     * gets no entry in the written file.
     */
    private static final Class<?>[] classes = new Class[]{
            SshRemote.class, SshCommand.class, SshCommandCategory.class, OrganizerCategoryCommand.class
    };

    public static void main(String[] args) throws IOException, SQLException {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
