package app.belrovan

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.binding.AboutBinding
import app.dialogs2.TimeZoneUtils
import com.braneto.gooddealgps.R

class AboutFragment : Fragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView; the non-null assertions below
     * rely on onViewCreated running inside that window.
     */
    var binding: AboutBinding? = null
    lateinit var appCompatActivity: AppCompatActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.about, container, false).apply {
            binding = AboutBinding.bind(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cached for the listeners and openUrl; the cast throws if the host activity is not an
        // AppCompatActivity.
        appCompatActivity = activity as AppCompatActivity
        try {
            val packageManager = appCompatActivity.packageManager
            // Looks up this app's own package to read its versionName; if the lookup throws, the
            // version text keeps whatever the layout gave it.
            val packageInfo = packageManager.getPackageInfo(appCompatActivity.packageName, 0)
            packageInfo?.apply {
                binding!!.versionText.text = String.format("Version %s", versionName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            //fall through
        }

        binding!!.apply {
            // OR-ing in the underline flag keeps any paint flags already set on these link views.
            webLink.paintFlags = webLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            gdgAddressLink.paintFlags = gdgAddressLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            branetoAddressLink.paintFlags = branetoAddressLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        val copyrightString = getString(R.string.copyright_year)
        val currentTimeMillis = System.currentTimeMillis()
        val dateFormat = getString(R.string.year_format)
        // The zone name comes from the "driver_log_time_zone" preference. The same fixed fallback
        // is used when the key is absent and, through the elvis below, when a null is stored.
        val timeZone = appCompatActivity.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            .getString("driver_log_time_zone", "Central Standard Time")
        val dstDate = TimeZoneUtils.formatDate(currentTimeMillis, dateFormat, timeZone
            ?: "Central Standard Time")
        binding!!.copyrightText.text = String.format(copyrightString, dstDate)

        //Listeners
        binding!!.documentsButton.setOnClickListener(AboutClickListener(this, 0))
        // Each id below picks a branch in AboutClickListener.onClick; id 13 has no branch of its
        // own and reaches the else case there.
        binding!!.webLink.setOnClickListener(AboutClickListener(this, 9))
        binding!!.tutorial1Button.setOnClickListener(AboutClickListener(this, 10))
        binding!!.tutorial2Button.setOnClickListener(AboutClickListener(this, 11))
        binding!!.tutorial3Button.setOnClickListener(AboutClickListener(this, 12))
        binding!!.tutorial4Button.setOnClickListener(AboutClickListener(this, 13))
        binding!!.moreAddressLink.setOnClickListener(AboutClickListener(this, 1))
        binding!!.gdgAddressLink.setOnClickListener(AboutClickListener(this, 2))
        binding!!.branetoAddressLink.setOnClickListener(AboutClickListener(this, 3))
        binding!!.facebookButton.setOnClickListener(AboutClickListener(this, 4))
        binding!!.linkedinButton.setOnClickListener(AboutClickListener(this, 5))
        binding!!.twitterButton.setOnClickListener(AboutClickListener(this, 6))
        binding!!.phoneButton.setOnClickListener(AboutClickListener(this, 7))
        binding!!.emailButton.setOnClickListener(AboutClickListener(this, 8))
    }

    /**
     * Opens url with ACTION_VIEW through a chooser after checking that some app can handle it. If
     * none can, it shows the no_browser toast, centered only below API 30.
     */
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        if (intent.resolveActivity(appCompatActivity.packageManager) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.open_with)))
        } else {
            val toast = Toast.makeText(appCompatActivity, getString(R.string.no_browser), Toast.LENGTH_SHORT)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }
            toast.show()
        }
    }
}
