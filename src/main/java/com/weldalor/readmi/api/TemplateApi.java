/*
 * Declares the template, square album, audio and photo endpoints as interface methods whose
 * annotations hold the relative paths. Every call returns its payload inside a MessageEnvelope,
 * and list endpoints wrap a PagedList. Paged methods label the page number "p" and the size
 * "page_size", plus a category id where the list is narrowed to one category.
 */
package com.weldalor.readmi.api;

import b.b.o;
import b.b.t;

import com.weldalor.readmi.model.Album;
import com.weldalor.readmi.model.Audio;
import com.weldalor.readmi.model.AudioCategory;
import com.weldalor.readmi.model.Category;
import com.weldalor.readmi.model.Template;
import com.weldalor.readmi.model.dto.AlbumCreateRequest;
import com.weldalor.readmi.model.dto.AlbumDetailResponse;
import com.weldalor.readmi.model.dto.AlbumIdRequest;
import com.weldalor.readmi.model.dto.BaseModel;
import com.weldalor.readmi.model.dto.FaceInfo;
import com.weldalor.readmi.model.dto.MessageEnvelope;
import com.weldalor.readmi.model.dto.PagedList;
import com.weldalor.readmi.model.dto.PhotoDataRequest;
import com.weldalor.readmi.model.dto.PhotoListData;

public interface TemplateApi {
    /**
     * Category lists take no arguments, unlike the paged template and audio lists.
     */
    @b.b.f(a = "api/template/readmi/category_list")
    b.b_2<MessageEnvelope<PagedList<Category>>> getCategoryList();

    @b.b.f(a = "api/template/readmi/template_list")
    b.b_2<MessageEnvelope<PagedList<Template>>> getTemplateList(@t(a = "p") int pageIndex,
                                                                @t(a = "page_size") int pageSize,
                                                               @t(a = "category_id") int categoryId);

    /**
     * Takes only a type value, with no page number or size.
     */
    @b.b.f(a = "api/template/readmi/tags_template_list")
    b.b_2<MessageEnvelope<PagedList<Template>>> getTagsTemplateList(@t(a = "type") int type);

    /**
     * Square albums are paged but take no category id.
     */
    @b.b.f(a = "api/square/readmi/square_album_list")
    b.b_2<MessageEnvelope<PagedList<Album>>> getSquareAlbumList(@t(a = "p") int pageIndex,
                                                          @t(a = "page_size") int pageSize);

    @b.b.f(a = "api/album/readmi/album_detail")
    b.b_2<MessageEnvelope<AlbumDetailResponse>> getAlbumDetail(@t(a = "album_id") int albumId);

    @b.b.f(a = "api/audio/readmi/audio_list")
    b.b_2<MessageEnvelope<PagedList<Audio>>> getAudioList(@t(a = "p") int pageIndex,
                                                               @t(a = "page_size") int pageSize,
                                                               @t(a = "audio_category_id") int audioCategoryId);

    @b.b.f(a = "api/audio/readmi/audio_category_list")
    b.b_2<MessageEnvelope<PagedList<AudioCategory>>> getAudioCategoryList();

    /**
     * This and the remaining methods each take one annotated object argument instead of named int
     * values.
     */
    @o(a = "api/photo/readmi/add_landscape_photo")
    b.b_2<MessageEnvelope<PhotoListData>> addLandscapePhoto(@b.b.a_2 FaceInfo faceInfo);

    @o(a = "api/photo/readmi/update_photo")
    b.b_2<MessageEnvelope<BaseModel>> updatePhoto(@b.b.a_2 PhotoDataRequest photoDataRequest);

    /**
     * Sends an AlbumCreateRequest and gets an AlbumIdRequest back inside the envelope.
     */
    @o(a = "api/album/readmi/update_album")
    b.b_2<MessageEnvelope<AlbumIdRequest>> updateAlbum(@b.b.a_2 AlbumCreateRequest albumRequest);
}
