/*
 * Loads the commands shown by a list fragment from the database, optionally narrowed to one
 * category and to the current search text. Subclasses receive the result through onCommandsLoaded.
 * The fragment registers with the event bus for its whole lifetime, so each RefreshEvent reloads
 * the list. With a category, commands are joined to their category links ordered by order.
 * Otherwise all commands are read, ordered by order.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;

import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.events.RefreshEvent;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class CommandsListFragment extends BaseFragment {

    // -1 lists all commands, otherwise only those of this category
    int categoryId = -1;

    protected abstract void onCommandsLoaded(List<SshCommand> commands);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, where listener is expected to be set.
        // onDestroy unregisters before the base cleanup, so the pair stays balanced.
        listener.register(this);
    }

    @Override
    public void onDestroy() {
        listener.unregister(this);
        super.onDestroy();
    }

    // A search was started or cleared: list the commands again.
    public void onEvent(RefreshEvent event) {
        loadCommands();
    }

    protected void loadCommands() {
        try {
            List<SshCommand> cmds;
            if (categoryId != -1) {
                QueryBuilder<OrganizerCategoryCommand, Integer> innerQb =
                        getDatabaseHelper().getOrganizerCategoryCommandDao().queryBuilder();
                // Keeps only the link rows for this category, and orders them by their own order
                // column, which sets the order of the joined result.
                innerQb.where().eq("category_id", categoryId);

                innerQb.orderBy("order", true);

                QueryBuilder<SshCommand, Integer> qb =
                        getDatabaseHelper().getSshCommandDao().queryBuilder();

                // The join keeps only commands that have a matching link row. A command not linked
                // to this category is left out.
                qb.join(innerQb);
                cmds = qb.query();
            } else {
                QueryBuilder<SshCommand, Integer> qb =
                        getDatabaseHelper().getSshCommandDao().queryBuilder();
                qb.orderBy("order", true);
                PreparedQuery<SshCommand> preparedQuery = qb.prepare();
                cmds = getDatabaseHelper().getSshCommandDao().query(preparedQuery);

            }
            // While a search is active, only commands whose label or command contains it are kept.
            String search = getNetworkedActivity().getSearchText();
            if (search != null) {
                // Both the search and the fields are lowercased, so for example "LS" matches the
                // command "ls -la". An empty search string matches every command.
                search = search.toLowerCase();
                List<SshCommand> found = new ArrayList<>();
                for (SshCommand cmd : cmds) {
                    if ((cmd.getLabel() != null && cmd.getLabel().toLowerCase().contains(search))
                            || (cmd.getCommand() != null && cmd.getCommand().toLowerCase().contains(search))) {
                        found.add(cmd);
                    }
                }
                cmds = found;
            }
            onCommandsLoaded(cmds);
        } catch (SQLException e) {
            // On a query error only the stack trace is printed and onCommandsLoaded is not called,
            // so the list keeps what it showed before.
            e.printStackTrace();
        }
    }

}
