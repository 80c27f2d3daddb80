package shir.film.v1.download

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.InvalidationTracker
import app.download.CancelDownloadAction
import app.download.DownloadDao
import app.download.DownloadDiffCallback
import app.download.DownloadEntity
import app.download.DownloadsAdapter
import app.webview.NavClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import shir.film.v1.R

/** The downloads screen: the rows of the downloads table, kept current while it is open. */
class DownloadActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var downloadDao: DownloadDao
    private lateinit var adapter: DownloadsAdapter
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val tableObserver = object : InvalidationTracker.Observer("downloads") {
        override fun onInvalidated(tables: Set<String>) {
            scope.launch { showRows() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        val database = AppDatabase.getDatabase(this)
        downloadDao = database.downloadDao()
        adapter = DownloadsAdapter(
            { item: DownloadEntity -> sendToService("PAUSE", item) },
            // A completed row ("Download again") goes down the service's RETRY path; others resume.
            { item: DownloadEntity -> sendToService(if (item.progress >= 100) "RETRY" else "RESUME", item) },
            { item: DownloadEntity -> scope.launch { CancelDownloadAction(item) } },
        )
        findViewById<RecyclerView>(R.id.recyclerDownloads).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<android.view.View>(R.id.btnBack).setOnClickListener(NavClickListener(2, this))
        database.invalidationTracker.addObserver(tableObserver)
        scope.launch { showRows() }
    }

    private suspend fun showRows() {
        val rows = downloadDao.getAllDownloads()
        val diff = DiffUtil.calculateDiff(DownloadDiffCallback(adapter, rows))
        adapter.items.clear()
        adapter.items.addAll(rows)
        diff.dispatchUpdatesTo(adapter)
    }

    private fun sendToService(action: String, item: DownloadEntity) {
        startService(Intent(this, DownloadServiceExt2::class.java).apply {
            this.action = action
            putExtra("url", item.fileUrl)
            putExtra("fileName", item.fileName)
        })
    }

    override fun onDestroy() {
        AppDatabase.getDatabase(this).invalidationTracker.removeObserver(tableObserver)
        scope.cancel()
        super.onDestroy()
    }
}
