/*
 * Builds two guided overlays on an activity through the com.app.hubert.guide builder chain: one
 * for creating a photo album and one for editing it. Each overlay chains five pages that all use
 * the same layout resource. The pages differ only by the c_2 object attached to each, whose
 * a(view) looks up ids in the View it is given. The create pages load pictures by index from
 * imageUrls. Each edit page makes one control and one BubbleLayout tip visible.
 */
package com.weldalor.readmi.module.photoalbum

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import com.app.hubert.guide.b.b_2
import com.app.hubert.guide.b.c_2
import com.weldalor.readmi.R
import com.weldalor.readmi.common.GlideImageLoader
import com.weldalor.readmi.widget.BubbleLayout
import com.weldalor.readmi.widget.ShadowLayout

object PhotoAlbumGuide {

    @JvmStatic
    fun showCreateAlbumGuide(activity: Activity) {
        // Fades from 0.1 rather than 0.0, so pages two to five start partly visible. This single
        // instance is passed to all four of those pages.
        val guideAlphaInAnimation = AlphaAnimation(0.1f, 1.0f)
        guideAlphaInAnimation.duration = 300
        // Shared fade-out for pages one to four. The last page gets its own instance that fades
        // fully to 0.0.
        val guideAlphaOutAnimation = AlphaAnimation(1.0f, 0.1f)
        guideAlphaOutAnimation.duration = 300
        // The activity is made full screen by one listener callback and restored by the other
        com.app.hubert.guide.a_2.a(activity).a("create_photo_album_guidance").a().a(object : b_2 {
            override fun a() {
                // window is nullable here, so the flag change is skipped when the activity has no
                // window.
                activity.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            override fun b() {
                activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        })
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_create_photo_album).b().a(AlphaAnimation(0.0f, 1.0f).apply {
                    // Only the first page fades in from full transparency, and it takes 600 ms,
                    // twice the 300 ms of the later pages.
                    duration = 600
                }).b(guideAlphaOutAnimation)
                    .a(CreateAlbumImage1Binder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_create_photo_album).b().a(guideAlphaInAnimation).b(guideAlphaOutAnimation)
                    .a(CreateAlbumImage2Binder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_create_photo_album).b().a(guideAlphaInAnimation).b(guideAlphaOutAnimation)
                    .a(CreateAlbumImage3Binder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_create_photo_album).b().a(guideAlphaInAnimation).b(guideAlphaOutAnimation)
                    .a(CreateAlbumImage4Binder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_create_photo_album).b().a(guideAlphaInAnimation).b(AlphaAnimation(1.0f, 0.0f).apply {
                    duration = 300
                })
                    .a(CreateAlbumImage5Binder)
            )
            .b()
    }

    /**
     * Page one fetches the ImageView from the given View and passes imageUrls[0] to
     * GlideImageLoader. The other four binders repeat this pattern with indices 1 to 4, so
     * imageUrls must keep at least five entries, or the later binders throw
     * ArrayIndexOutOfBoundsException when their page is bound.
     */
    private object CreateAlbumImage1Binder : c_2 {
        override fun a(view: View) {
            val image = view.findViewById<ImageView>(R.id.feature_guidance_create_photo_album_image)
            GlideImageLoader.loadImage(view.context, image, imageUrls[0])
        }
    }

    private object CreateAlbumImage2Binder : c_2 {
        override fun a(view: View) {
            val image = view.findViewById<ImageView>(R.id.feature_guidance_create_photo_album_image)
            GlideImageLoader.loadImage(view.context, image, imageUrls[1])
        }
    }

    private object CreateAlbumImage3Binder : c_2 {
        override fun a(view: View) {
            val image = view.findViewById<ImageView>(R.id.feature_guidance_create_photo_album_image)
            GlideImageLoader.loadImage(view.context, image, imageUrls[2])
        }
    }

    private object CreateAlbumImage4Binder : c_2 {
        override fun a(view: View) {
            val image = view.findViewById<ImageView>(R.id.feature_guidance_create_photo_album_image)
            GlideImageLoader.loadImage(view.context, image, imageUrls[3])
        }
    }

    private object CreateAlbumImage5Binder : c_2 {
        override fun a(view: View) {
            val image = view.findViewById<ImageView>(R.id.feature_guidance_create_photo_album_image)
            GlideImageLoader.loadImage(view.context, image, imageUrls[4])
        }
    }

    @JvmStatic
    fun showEditAlbumGuide(activity: Activity) {
        // Unlike the create guide, this chain attaches no b_2 object and sets no animations. It
        // also passes a different string to a(), so the two guides are configured apart.
        com.app.hubert.guide.a_2.a(activity).a("edit_photo_album_guidance")
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_edit_photo_album).b().a(EditChangeTemplateBinder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_edit_photo_album).b().a(EditAddPhotoBinder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_edit_photo_album).b().a(EditSelectTemplateBinder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_edit_photo_album).b().a(EditSelectMusicBinder)
            )
            .a(
                com.app.hubert.guide.c.a_2.a().a(R.layout.feature_guidance_edit_photo_album).b().a(EditSaveBinder)
            )
            .b()
    }

    /**
     * Each edit binder sets two views to VISIBLE: a control and a BubbleLayout tip. The !! makes a
     * missing id fail at once with NullPointerException instead of leaving the page blank. The
     * binders are distinct objects only because each reveals a different pair of ids in the shared
     * layout.
     */
    private object EditChangeTemplateBinder : c_2 {
        override fun a(view: View) {
            view.findViewById<ShadowLayout>(R.id.dialog_photo_album_change_template_shadow_container)!!.visibility = View.VISIBLE
            view.findViewById<BubbleLayout>(R.id.dialog_photo_album_change_refresh_tip)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Second page: reveals the add-photo TextView together with its tip.
     */
    private object EditAddPhotoBinder : c_2 {
        override fun a(view: View) {
            view.findViewById<TextView>(R.id.dialog_photo_album_add_photo)!!.visibility = View.VISIBLE
            view.findViewById<BubbleLayout>(R.id.dialog_photo_album_add_photo_or_change_photo_tip)!!.visibility = View.VISIBLE
        }
    }

    private object EditSelectTemplateBinder : c_2 {
        override fun a(view: View) {
            view.findViewById<TextView>(R.id.dialog_photo_album_select_template)!!.visibility = View.VISIBLE
            view.findViewById<BubbleLayout>(R.id.dialog_photo_album_select_template_tip)!!.visibility = View.VISIBLE
        }
    }

    private object EditSelectMusicBinder : c_2 {
        override fun a(view: View) {
            view.findViewById<TextView>(R.id.dialog_photo_album_select_music)!!.visibility = View.VISIBLE
            view.findViewById<BubbleLayout>(R.id.dialog_photo_album_select_music_tip)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Fifth and final page pairs the save container with the subtitle tip bubble.
     */
    private object EditSaveBinder : c_2 {
        override fun a(view: View) {
            view.findViewById<ShadowLayout>(R.id.dialog_photo_album_save_container)!!.visibility = View.VISIBLE
            view.findViewById<BubbleLayout>(R.id.dialog_photo_album_add_subtitle_tip)!!.visibility = View.VISIBLE
        }
    }

    @JvmStatic
    val imageUrls = arrayOf(
        "https://media.example/guidance/1.png",
        "https://media.example/guidance/2.png",
        "https://media.example/guidance/3.png",
        "https://media.example/guidance/4.png",
        "https://media.example/guidance/5.png"
    )
}
