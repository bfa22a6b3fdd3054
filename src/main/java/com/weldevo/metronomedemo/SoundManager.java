package com.weldevo.metronomedemo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * Singleton that maps integer indices chosen by the caller to SoundPool sample IDs. initSounds
 * must run before any other method, because the pool, the map and the audio manager start out
 * null.
 */
public class SoundManager { 

        private static SoundManager _instance = null; 
        private SoundPool mSoundPool; 
        private HashMap<Integer, Integer> mSoundPoolMap; 
        private AudioManager  mAudioManager;
        private Context mContext;

        private int emptyField = 0;

        private SoundManager() {}
        
        /** 
         * Requests the instance of the Sound Manager and creates it 
         * if it does not exist. 
         *  
         * @return Returns the single instance of the SoundManager 
         */ 
        public synchronized static SoundManager getInstance() 
        { 
                if (_instance == null) { 
                	_instance = new SoundManager(); 
                } 

                return _instance; 
        } 

        /** 
         * Initialises the storage for the sounds 
         *  
         * @param theContext The Application context 
         */ 
        @SuppressWarnings("deprecation")
		public  void initSounds(Context theContext) { 
                mContext = theContext; 
                // At most 4 streams play at once, with quality argument 0. Calling initSounds
                // again replaces the pool and the map, so every index added earlier is lost.
                mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); 
                mSoundPoolMap = new HashMap<Integer, Integer>(); 
                mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);       
        } 
        
        public int getCurrentEmptyIndex(){
        	return emptyField;
        }
        
        /**
         * Returns the first free index at or after emptyField and skips indices already taken
         * through addSound. SoundPool loads in the background, so playing right after this may be
         * silent until the sample is ready.
         */
        public int autoAddSound(String fName) {       
        	while(mSoundPoolMap.get(emptyField)!=null){
        		// Past 30000 the probe wraps round, but the increment runs after the reset. The
        		// probe therefore resumes at 1, and index 0 is not probed again.
        		if(emptyField>30000)emptyField=0;
        		emptyField++;
        	}
        	 mSoundPoolMap.put(emptyField, mSoundPool.load(fName, 1)); 
        	// Saved before the increment so the caller gets the slot just filled and the next call
        	// starts probing after it.
        	int localEmptyIndex=emptyField;
        	emptyField++;
           return localEmptyIndex;
            } 
        
        @SuppressWarnings("deprecation")
		public int autoAddSound(int SoundID) {       
        	while(mSoundPoolMap.get(emptyField)!=null){
        		if(emptyField>30000)emptyField=0;
        		emptyField++;
        	}
        	
           mSoundPoolMap.put(emptyField, mSoundPool.load(mContext, SoundID, 1));
           int localEmptyIndex=emptyField;
        	emptyField++;
           return localEmptyIndex;
            } 

        /** 
         * Add a new Sound to the SoundPool 
         *  
         * @param Index - The Sound Index for Retrieval 
         * @param fName - full path of file
         */ 
        public void addSound(int Index, String fName) { 
               // An existing mapping for Index is replaced, and its earlier sample is not unloaded
               // here.
               mSoundPoolMap.put(Index, mSoundPool.load(fName, 1));
        } 
        
        /** 
         * Add a new Sound to the SoundPool 
         *  
         * @param Index - The Sound Index for Retrieval 
         * @param SoundID - The Android ID for the Sound asset. 
         */ 
        @SuppressWarnings("deprecation")
		public void addSound(int Index, int SoundID) { 
               mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
        } 
        
        /** 
         * Unload the sound from the SoundPool 
         *  
         * @param Index - The Sound Index to Unload 
         */ 
        public void unloadSound(int Index) {
               // Index must be mapped. For an unknown index get returns null, and unboxing that
               // throws NullPointerException.
               mSoundPool.unload(mSoundPoolMap.get(Index));
               mSoundPoolMap.remove(Index);
        }
        
        /** 
         * Plays a Sound 
         *  
         * @param index - The Index of the Sound to be played 
         * @param speed - The playback rate 
         */ 
        public void playSound(int index,float speed) { 
                // Gain is the current music volume over the maximum, e.g. 7 of 15 gives about
                // 0.47, which lies within SoundPool's 0.0 to 1.0 range.
                float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
                streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 

                Log.d("SOUND",""+streamVolume);
                
                // Priority 1 and loop 0 play the sound once. speed is the SoundPool rate: 1.0 is
                // normal, and the range is 0.5 to 2.0.
                mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, speed);
        }
        
        /**
         * Uses the caller's volume on both channels instead of scaling by the music stream.
         */
        public void playSound(int index,float volume,float speed) {
        	
         
            mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed);
        	
        	
        }
                
        
        /** 
         * Plays a Sound, with Looping 
         *  
         * @param index - The Index of the Sound to be played 
         * @param speed - The playback rate 
         */ 
        public void playLoopedSound(int index,float speed) { 
                float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
                streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);       
                // Loop -1 repeats the sound until it is stopped.
                mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, speed);
        }

        /** 
         * Stop a Sound 
         * @param index - index of the sound to be stopped 
         */ 
        public void stopSound(int index){ 
               mSoundPool.stop(mSoundPoolMap.get(index)); 
        } 
        
        /**
         * Afterwards the singleton is cleared, so the next getInstance builds a fresh manager that
         * needs initSounds again. A reference kept to this one holds a null pool.
         */
        public void cleanup() 
        { 
                mSoundPool.release(); 
                mSoundPool = null; 
                mSoundPoolMap.clear(); 
                mAudioManager.unloadSoundEffects();
                _instance = null;
                
        }  
}
