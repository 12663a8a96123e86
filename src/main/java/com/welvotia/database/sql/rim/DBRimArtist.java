/*
 * Stores and reads rim_artist rows, one per result, carrying artist ids, artist names and a single
 * artist name as strings. Writes bind values by position and are keyed by result_id. Reads pass a
 * new DBRimArtist to DatabaseUtil so its init method can map each row.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.RimArtist;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.DatabaseUtil.IDBInitializer;
import com.welvotia.database.util.DatabaseUtil.InvalidResultException;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRimArtist implements IDBInitializer<RimArtist>{
	
	/**
	 * Issues one insert statement per artist and drops the generated ids. If an insert throws, the
	 * loop stops, and the artists before it have already been sent.
	 */
	public static void insert(List<RimArtist> artists) throws SQLException {
		for(RimArtist artist : artists){
			insert(artist);
		}
	}
	
	/**
	 * Forwards the artist's fields without its rim_artist_id, since the database assigns that key
	 * and the insert returns it.
	 */
	public static Integer insert(RimArtist artist) throws SQLException {
		return  insert(artist.getResultId(),
					   artist.getArtistIds(),
					   artist.getArtistNames(),
					   artist.getArtistName()
				      );
	}
	
	public static Integer insert(int resultId,
								 String artistIds,
								 String artistNames,
								 String artistName) throws SQLException {

		// The returning clause supplies the generated rim_artist_id that DatabaseUtil.insert hands
		// back.
		String qry = "insert into rim_artist (result_id, artist_Ids, artist_Names, artist_Name) values (?,?,?,?) returning rim_artist_id";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, artistIds));
		tv.add(new TypeValue(Types.VARCHAR, artistNames));
		tv.add(new TypeValue(Types.VARCHAR, artistName));
		return DatabaseUtil.insert(qry, tv);
	}

	/**
	 * Updates every rim_artist row with this result_id and returns the affected count. resultId
	 * binds last to match the WHERE placeholder.
	 */
	public static int update(int resultId,
								 String artistIds,
								 String artistNames,
								 String artistName) throws SQLException {

		String qry = "update rim_artist set artist_Ids=?, artist_Names=?, artist_Name=? where result_id = ?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, artistIds));
		tv.add(new TypeValue(Types.VARCHAR, artistNames));
		tv.add(new TypeValue(Types.VARCHAR, artistName));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	/**
	 * Looks up the row through DatabaseUtil's singleton select, with this class as the row mapper.
	 */
	public static RimArtist getRimArtistByResultId(int resultId) throws SQLException, InvalidResultException{
		String qry = "select * from rim_artist where result_id = " + resultId;
		return DatabaseUtil.selectSingleton(qry, new DBRimArtist());
	}
	
	public static List<RimArtist> getRimArtistByResultIds(List<Integer> resultIds) throws SQLException{
		String qry = "select * from rim_artist where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(qry, new DBRimArtist());
	}

	/**
	 * Returns null for a null row set. Otherwise it builds the RimArtist from the named columns.
	 */
	@Override
	public RimArtist init(RowSet rs) throws SQLException {
		RimArtist rimArtist = null;
		if(rs != null){
			rimArtist = new RimArtist(rs.getInt("rim_artist_id"),
									  rs.getInt("result_id"), 
									  rs.getString("artist_Ids"), 
									  rs.getString("artist_Names"), 
									  rs.getString("artist_Name")
									);
		}
		return rimArtist;
	}

}
