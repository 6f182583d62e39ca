/*
 * Lists maintenance items read from the default Realm in a vertical RecyclerView and shows
 * emptyView when the query returns none. The Realm instance is opened in onCreate and closed in
 * onDestroy, so it is held for the activity's whole lifetime.
 */
package com.braneto.gooddealgps.ui.activities

import app.solretix.LogAdapter
import app.eld.util.EldUtils
import app.profile.MixedCallbackHelper as MaintenanceRepository
import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.braneto.gooddealgps.MyApplication
import io.realm.Realm
import widgets.DialogMaintenanceBinding
import androidx.recyclerview.widget.DividerItemDecoration as MaintenanceItemDecoration
import app.host.MaintenanceHost
import model.MaintenanceItem

class MaintenanceMessageActivity : AppCompatActivity(), MaintenanceHost {
    private val repository = MaintenanceRepository(23)
    private lateinit var items: java.util.ArrayList<MaintenanceItem>
    private lateinit var realm: Realm
    private lateinit var binding: DialogMaintenanceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogMaintenanceBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // Realm.getDefaultInstance throws IllegalStateException when no default configuration
        // exists yet. The catch runs EldUtils.initRealm and tries once more, and a failure of that
        // second call is not caught.
        realm = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            // Realm is not set up yet, so it is initialised before retrying
            MyApplication.defaultStatus
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        items = MaintenanceRepository.queryLocations(realm)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        val adapter = LogAdapter(items, this, this)
        binding.recyclerView.adapter = adapter
        // The 1 is DividerItemDecoration.VERTICAL, matching the vertical layout manager, so
        // dividers are drawn between rows.
        binding.recyclerView.addItemDecoration(
            MaintenanceItemDecoration(
                this,
                1
            )
        )

        // Checked only once, at creation; nothing here hides or shows emptyView again if the list
        // changes.
        if (items.isEmpty()) binding.emptyView.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }
}
