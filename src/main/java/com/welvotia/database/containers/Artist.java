/*
 * Serializable bean of an artist id and name fixed at construction, with a description and a genre
 * list set afterwards; XStreamAlias gives its element the name Artist when XStream marshals it.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.Category;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.List;

/**
 * A music artist (freebase_music_artist row) with its genres. Genres stay null until set.
 * ArtistFacet and FFSubscription marshal it.
 */
@XStreamAlias("Artist")
public class Artist implements Serializable {

	/**
	 * Kept fixed so Artists serialized earlier still deserialize; changing it makes them fail to
	 * read.
	 */
	private static final long serialVersionUID = 6906462419232511730L;

	private Integer			artistId;
	private String			artistName;
	private String			artistDescription;
	private List<Category>	genres;

	public Artist(Integer artistId, String artistName) {
		this.artistId = artistId;
		this.artistName = artistName;
	}

	public Integer getArtistId() {
		return artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	/**
	 * The description can be written but no getter in this class returns it.
	 */
	public void setArtistDescription(String artistDescription) {
		this.artistDescription = artistDescription;
	}

	public List<Category> getGenres() {
		return genres;
	}

	public void setGenres(List<Category> genres) {
		this.genres = genres;
	}
}
