/*
 * Holds eight cumulative statistics counters and converts them to and from a 32-byte cloud payload
 * and an Android Parcel. The byte form is eight 4-byte big-endian ints in the order completed,
 * incomplete, wins, loses, total, pishti, super pishti, draws. The Parcel form uses the same
 * order. CloudSaveManager decodes a loaded payload, adds a per-game delta through the add methods
 * and encodes the result again.
 */
package com.norroza.PishpirikOnline.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class GameScores implements Parcelable {

	public static final int WIN = 101, LOSE = 102, DRAW = 103;
	
	public static final String GAME_SCORES_KEY = "GAME_SCORES_KEY";
	
	private int completedGames, incompleteGames, wins, loses, draws, totalScores,
					pishtiScores, superPishtiScores;
	
	/**
	 * Only the first 32 bytes are read; any bytes after them are ignored.
	 */
	public GameScores(byte[] scoresData) {
		// missing or too short data leaves all scores at zero
		if (scoresData == null || scoresData.length < 32) {
			return;
		}
		
		// Each 4-byte slice is decoded big-endian, so {0,0,0,7} gives 7.
		byte[] completedGames = Arrays.copyOfRange(scoresData, 0, 4);
		byte[] incompleteGames = Arrays.copyOfRange(scoresData, 4, 8);
		byte[] wins = Arrays.copyOfRange(scoresData, 8, 12);
		byte[] loses = Arrays.copyOfRange(scoresData, 12, 16);
		byte[] totalScores = Arrays.copyOfRange(scoresData, 16, 20);
		byte[] pishtiScores = Arrays.copyOfRange(scoresData, 20, 24);
		byte[] superPishtiScores = Arrays.copyOfRange(scoresData, 24, 28);
		byte[] draw = Arrays.copyOfRange(scoresData, 28, 32);
		
		this.completedGames = byteArrayToInt(completedGames);
		this.incompleteGames = byteArrayToInt(incompleteGames);
		this.wins = byteArrayToInt(wins);
		this.loses = byteArrayToInt(loses);
		this.totalScores = byteArrayToInt(totalScores);
		this.pishtiScores = byteArrayToInt(pishtiScores);
		this.superPishtiScores = byteArrayToInt(superPishtiScores);
		this.draws = byteArrayToInt(draw);
	}
	
	/**
	 * Parameter order differs from the storage order: draws is fifth here but last in the byte and
	 * Parcel layouts.
	 */
	public GameScores(int completedGames, int incompleteGames, int wins, int loses, int draws,
						int totalScores, int pishtiScores, int superPishtiScores) {
		super();
		this.completedGames = completedGames;
		this.incompleteGames = incompleteGames;
		this.wins = wins;
		this.loses = loses;
		this.totalScores = totalScores;
		this.pishtiScores = pishtiScores;
		this.superPishtiScores = superPishtiScores;
		this.draws = draws;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so the two must always change
	 * together.
	 */
	public GameScores(Parcel in) {
		this.completedGames = in.readInt();
		this.incompleteGames = in.readInt();
		this.wins = in.readInt();
		this.loses = in.readInt();
		this.totalScores = in.readInt();
		this.pishtiScores = in.readInt();
		this.superPishtiScores = in.readInt();
		this.draws = in.readInt();
	}
	
	public int getCompletedGames() {
		return completedGames;
	}

	public int getIncompleteGames() {
		return incompleteGames;
	}

	public int getWins() {
		return wins;
	}

	public int getLoses() {
		return loses;
	}

	public int getTotalScores() {
		return totalScores;
	}

	public int getPishtiScores() {
		return pishtiScores;
	}

	public int getSuperPishtiScores() {
		return superPishtiScores;
	}
	
	public int getDraws() {
		return draws;
	}

	public void addCompletedGames(int completedGames) {
		this.completedGames += completedGames;
	}

	public void addIncompleteGames(int incompleteGames) {
		this.incompleteGames += incompleteGames;
	}

	public void addWins(int wins) {
		this.wins += wins;
	}

	public void addLoses(int loses) {
		this.loses += loses;
	}

	/**
	 * Accepts negative deltas, such as the -50 for an abandoned game. Sums wrap on overflow, like
	 * any Java int addition.
	 */
	public void addTotalScores(int totalScores) {
		this.totalScores += totalScores;
	}

	public void addPishtiScores(int pishtiScores) {
		this.pishtiScores += pishtiScores;
	}

	public void addSuperPishtiScores(int superPishtiScores) {
		this.superPishtiScores += superPishtiScores;
	}
	
	public void addDraws(int draws) {
		this.draws += draws;
	}
	
	/**
	 * Joins the eight 4-byte fields into one 32-byte array, in the same order the byte constructor
	 * reads them.
	 */
	public byte[] getByteArray() {
		
		byte[] scoresData = ArrayUtils.addAll(intToByteArray(completedGames),
							   		   		  intToByteArray(incompleteGames));
		scoresData = ArrayUtils.addAll(scoresData, intToByteArray(wins));
		scoresData = ArrayUtils.addAll(scoresData, intToByteArray(loses));
		scoresData = ArrayUtils.addAll(scoresData, intToByteArray(totalScores));
		scoresData = ArrayUtils.addAll(scoresData, intToByteArray(pishtiScores));
		scoresData = ArrayUtils.addAll(scoresData, intToByteArray(superPishtiScores));
		scoresData = ArrayUtils.addAll(scoresData, intToByteArray(draws));

		return scoresData;
	}
	
	// --- Helper Methods ---
	
	// negative values are stored as 0
	private byte[] intToByteArray(int x) {
		// Zero and negative values are written as 0, so -20 is stored as {0,0,0,0} and a decoded
		// value is never negative.
		if (x <= 0) {
			x = 0;
		}
		// ByteBuffer writes big-endian by default, so 300 becomes {0,0,1,44}.
		return ByteBuffer.allocate(4).putInt(x).array();
	}
	
	private int byteArrayToInt(byte[] b) {
		return ByteBuffer.wrap(b).getInt();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(completedGames);
		out.writeInt(incompleteGames);
		out.writeInt(wins);
		out.writeInt(loses);
		out.writeInt(totalScores);
		out.writeInt(pishtiScores);
		out.writeInt(superPishtiScores);
		out.writeInt(draws);
	}
	
	/**
	 * Required by Parcelable so a GameScores can be rebuilt when it is read from a Parcel.
	 */
	public static final Parcelable.Creator<GameScores> CREATOR = new Parcelable.Creator<GameScores>() {
		public GameScores createFromParcel(Parcel in) {
			return new GameScores(in);
		}

		public GameScores[] newArray(int size) {
			return new GameScores[size];
		}
	};
}
