/*
 * Shows one exercise page: it reads page, exercise and isLast from the arguments that newInstance
 * stores, builds an ExoPlayer that loops the raw video resource named by the exercise's imgKey,
 * and wires exerciseView, restView and startButton to this fragment. Callbacks from those views
 * (onPlay, onRestStarted, onPauseRequested, onNavigate) and the click handlers move the shared
 * state field among START, PLAY, PAUSE and REST. onPrimaryAction, onSecondaryAction and
 * onPlayClicked act according to that state. setMenuVisibility records whether this page is the
 * visible one, and onResume and finishIfLast depend on that flag. The player is paused in onPause,
 * rebuilt by each initVideoPlayer call, and released in onDestroy.
 */
package zenvolin.me.buttlegs.exersices;

import databinding.FragmentExerciseBinding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import zenvolin.me.buttlegs.R;
import zenvolin.me.buttlegs.activities.ExerciseActivity;
import zenvolin.me.buttlegs.models.Exercise;
import zenvolin.me.buttlegs.utils.AnimationHelper;
import zenvolin.me.buttlegs.utils.RestDialogHelper;
import zenvolin.me.buttlegs.utils.StringResolver;

import listeners.ExerciseTimerListener;
import listeners.RestTimerListener;

import views.ExerciseNavigationListener;

public class ExerciseFragment extends Fragment implements ExerciseTimerListener, ExerciseNavigationListener, RestTimerListener {
    /**
     * Set in onCreateView. Most methods here read its views without a null check, so they rely on
     * the view having been created.
     */
    FragmentExerciseBinding binding;
    /**
     * True when the "isLast" argument key is present. It is read by finishIfLast and by
     * onNavigate.
     */
    boolean isLast = false;
    /**
     * Last value passed to setMenuVisibility. onResume restarts the video only when it is true,
     * and finishIfLast finishes the workout only when it is true.
     */
    boolean menuVisible = false;
    /**
     * Assigned in onAttach. The navigation type, pager, workout data and exercise-completion calls
     * all go through it.
     */
    private ExerciseActivity activity;
    private Exercise exercise;
    /**
     * Page index from the "page" argument. Page 0 shows the start button and autoplays its video.
     * Any other page enters REST as soon as it becomes visible.
     */
    private int page;
    /**
     * At most one live instance. initVideoPlayer releases the previous one before building, and
     * the field is null after releasePlayer or after a failed initialisation.
     */
    private ExoPlayer player;
    private ExerciseState state = ExerciseState.START;
    private boolean restCompleted = false;

    /**
     * Stops the exercise timer view and cancels the rest view. Any exception is printed and
     * swallowed, so onNavigate, onPauseRequested and onDestroy continue with their remaining
     * steps.
     */
    private void resetControls(){
        try {
            binding.exerciseView.reset();
            binding.restView.cancel();
        }catch (Exception ex){ex.printStackTrace();}
    }

    // Flag para rastrear se estamos em Android 5
    private boolean mIsAndroid5 = false;
    // Flag para usar decoder de software como fallback
    private boolean mUseSoftwareDecoder = false;
    
    /**
     * Inicializa o player de vídeo usando ExoPlayer
     */
    private void initVideoPlayer() {
        Log.d("ExerciseFragment", "=== Starting video player initialization ===");
        Log.d("ExerciseFragment", "Android version: " + Build.VERSION.SDK_INT);
        Log.d("ExerciseFragment", "Exercise imgKey: " + exercise.getImgKey());
        Log.d("ExerciseFragment", "Page: " + getPage());
        
        // Para Android 5 (API 21), usar ExoPlayer padrão com configurações seguras
        final int MIN_ANDROID_VERSION = Build.VERSION_CODES.LOLLIPOP; // API 21
        mIsAndroid5 = false; // Configurações específicas do Android 5 desativadas
        Log.d("ExerciseFragment", "Is Android 5: " + mIsAndroid5);
        Log.d("ExerciseFragment", "Android SDK: " + Build.VERSION.SDK_INT + ", LOLLIPOP: " + MIN_ANDROID_VERSION);
        Log.d("ExerciseFragment", "Android version name: " + Build.VERSION.RELEASE);
        
        try {
            // Sempre usar ExoPlayer com configurações apropriadas para o Android
            
            String packageName = activity.getPackageName();
            Log.d("ExerciseFragment", "Package name: " + packageName);
            
            int resourceId = getResources().getIdentifier(exercise.getImgKey(), "raw", packageName);
            Log.d("ExerciseFragment", "Resource ID: " + resourceId);
            
            // getIdentifier returns 0 when no raw resource has that name. Returning here skips
            // building a player, so player keeps its earlier value (null on a first call), and the
            // null checks elsewhere skip playback.
            if (resourceId == 0) {
                Log.e("ExerciseFragment", "Resource not found for: " + exercise.getImgKey());
                return;
            }
            
            Uri videoUri = Uri.parse("android.resource://" + packageName + "/" + resourceId);
            Log.d("ExerciseFragment", "Video URI: " + videoUri.toString());
            
            // Configuração ExoPlayer com fallback de decoder
            Log.d("ExerciseFragment", "Creating ExoPlayer instance...");
            
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(activity);
            
            // Configurar decoder fallback para melhor compatibilidade em diferentes dispositivos Android
            try {
                Log.d("ExerciseFragment", "Configuring ExoPlayer with decoder fallback for better compatibility");
                // Criar RenderersFactory com decoder fallback
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    .setEnableDecoderFallback(true); // Ativar decoder fallback
                
                // EXTENSION_RENDERER_MODE_PREFER puts extension renderers ahead of the platform
                // ones when they are available. Decoder fallback lets the MediaCodec renderer try
                // the next matching decoder if the first one fails to initialise.
                playerBuilder.setRenderersFactory(renderersFactory);
                Log.d("ExerciseFragment", "Decoder fallback configuration applied");
            } catch (Exception e) {
                // If building the factory throws, the builder keeps ExoPlayer's default renderers
                // and initialisation continues.
                Log.e("ExerciseFragment", "Error configuring renderers: " + e.getMessage());
                // Continuar sem configuração de renderers em caso de erro
            }
            
            // Android 5 specific configurations
            if (mIsAndroid5) {
                Log.d("ExerciseFragment", "Applying Android 5 specific ExoPlayer configuration");
                playerBuilder.setUseLazyPreparation(false);
            } else {
                playerBuilder.setUseLazyPreparation(true);
            }
            
            // This builds the player. It is assigned to the field before any listener or view
            // hookup so that cleanup in the outer catch can release it. A player built for an
            // earlier view of this page is released first.
            if (player != null) {
                player.release();
            }
            player = playerBuilder.build();
            Log.d("ExerciseFragment", "ExoPlayer created successfully");
            
            // Fazer binding do player view com a view atual
            PlayerView playerView = binding.playerView;
            // Returning here leaves a built player that is not attached to a view and has no
            // media. It still sits in the field until it is released.
            if (playerView == null) {
                Log.e("ExerciseFragment", "PlayerView is null, cannot configure");
                return;
            }
            
            // No playback controls are drawn, and taps reach the click listener that onCreateView
            // sets (onPlayClicked).
            playerView.setUseController(false);
            binding.playerView.requestFocus();
            Log.d("ExerciseFragment", "PlayerView configured");
            
            // Vincular player à view
            binding.playerView.setPlayer(player);
            Log.d("ExerciseFragment", "Player set to PlayerView");
            
            // Preparar MediaItem
            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            Log.d("ExerciseFragment", "MediaItem created");
            
            // Configurar listener para eventos do player
            player.addListener(new Player.Listener() {
                // Set when an error has prepared the player again, so that an error that persists
                // is not retried endlessly. A ready state clears it.
                private boolean mRecoveryAttempted = false;

                // onEvents is called for every batch of events, not only for state changes, so the
                // same state can be logged several times in a row.
                @Override
                public void onEvents(Player player, Player.Events events) {
                    // This listener logs, and a ready state clears mRecoveryAttempted.
                    try {
                        int playbackState = player.getPlaybackState();
                        Log.d("ExerciseFragment", "Player state changed: " + playbackState);
                        
                        if (playbackState == Player.STATE_READY) {
                            // Clearing the flag lets a later error retry once more. For example:
                            // error, prepare, READY, then a second error triggers another prepare.
                            mRecoveryAttempted = false;
                            Log.d("ExerciseFragment", "Video is ready to play");
                        } else if (playbackState == Player.STATE_ENDED) {
                            Log.d("ExerciseFragment", "Video playback ended");
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            Log.d("ExerciseFragment", "Video is buffering");
                        } else if (playbackState == Player.STATE_IDLE) {
                            Log.d("ExerciseFragment", "Player is idle");
                        }
                    } catch (Exception e) {
                        Log.e("ExerciseFragment", "Error in player state listener: " + e.getMessage());
                    }
                }
                
                // Logs the error and picks log text from its code and message, then either follows
                // the Android 5 path or re-prepares the player at most once until a READY state.
                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    Log.e("ExerciseFragment", "=== VIDEO PLAYBACK ERROR ===");
                    Log.e("ExerciseFragment", "Error code: " + error.errorCode);
                    Log.e("ExerciseFragment", "Error message: " + error.getMessage());
                    // The cause can be null, hence the guard. The code and substring checks below
                    // only choose log text and change no state.
                    Log.e("ExerciseFragment", "Error cause: " + (error.getCause() != null ? error.getCause().getMessage() : "null"));
                    
                    // Códigos de erro comuns relacionados ao Android 5
                    if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
                        Log.e("ExerciseFragment", "HTTP error - possible network issue");
                    } else if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED) {
                        Log.e("ExerciseFragment", "Container parsing error - possible codec issue");
                    } else if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                        Log.e("ExerciseFragment", "Decoding failed - codec not supported on Android 5");
                        String errorMsg = error.getMessage();
                        if (errorMsg != null) {
                            if (errorMsg.contains("NO_EXCEEDS_CAPABILITIES")) {
                                Log.e("ExerciseFragment", "Video format exceeds device capabilities - need software decoder");
                            } else if (errorMsg.contains("OMX.google.h264.decoder")) {
                                Log.e("ExerciseFragment", "Hardware H.264 decoder failed - trying software fallback");
                            } else if (errorMsg.contains("avc1.4D4028")) {
                                Log.e("ExerciseFragment", "H.264 High Profile Level 4.2 not supported - need lower profile");
                            }
                        }
                    }
                    
                    // Handle Android 5 codec errors differently
                    Log.d("ExerciseFragment", "Error handler - mIsAndroid5: " + mIsAndroid5);
                    if (mIsAndroid5) {
                        // Para Android 5, não tentar a recuperação normal
                        if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                            // Primeira tentativa: forçar decoder de software
                            if (!mUseSoftwareDecoder) {
                                Log.e("ExerciseFragment", "Android 5 codec error - retrying with software decoder");
                                mUseSoftwareDecoder = true;
                                retryWithSoftwareDecoder();
                            } else {
                                // Segunda falha: mostrar interface de fallback
                                Log.e("ExerciseFragment", "Android 5 codec error - showing fallback UI after software decoder retry");
                                showFallbackView();
                            }
                        } else {
                            // For other errors, still be conservative on Android 5
                            Log.e("ExerciseFragment", "Android 5 detected - not attempting recovery to prevent SIGSEGV");
                        }
                    } else {
                        // Para outras versões do Android, tentar recuperação normal
                        if (player != null && !mRecoveryAttempted) {
                            Log.d("ExerciseFragment", "Attempting to recover from error...");
                            // The flag is set before prepare(). If the re-prepared player fails
                            // again before reaching READY, no second retry happens and the player
                            // stays in its error state.
                            mRecoveryAttempted = true;
                            try {
                                // player here is the fragment field, because onPlayerError has no
                                // player parameter. Calling prepare() after an error reloads the
                                // same media item.
                                player.prepare();
                            } catch (Exception e) {
                                Log.e("ExerciseFragment", "Recovery failed: " + e.getMessage());
                            }
                        }
                    }
                }
            });
            
            // Configurar e preparar o player
            Log.d("ExerciseFragment", "Setting media item and preparing player...");
            // The player is built and attached before the media is set, so a failure in the steps
            // above never leaves a player holding media without a view.
            player.setMediaItem(mediaItem);
            
            // With a single media item, REPEAT_MODE_ALL loops the video indefinitely.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            
            // Para Android 5, adiar preparação e configurações para evitar instabilidade
            if (mIsAndroid5) {
                Log.d("ExerciseFragment", "Adding delay for Android 5 stability");
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    prepareDelayed();
                }, 100);
            } else {
                // prepare() starts loading immediately. Frames play only once playWhenReady is
                // true.
                player.prepare();
                Log.d("ExerciseFragment", "Player prepared immediately");
            }
            
            // Usar auto play apenas para a primeira página que é visível
            if (getPage() == 0) {
                // Only page 0 starts here. Other pages start in setMenuVisibility when they become
                // visible, and onResume restarts any page while menuVisible is true.
                Log.d("ExerciseFragment", "Setting playWhenReady to true for first page");
                if (mIsAndroid5) {
                    // Para Android 5, delay também a configuração de playWhenReady
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                        playDelayed();
                    }, 200);
                } else {
                    player.setPlayWhenReady(true);
                }
            } else {
                Log.d("ExerciseFragment", "Not auto-playing for page: " + getPage());
            }
            
            Log.d("ExerciseFragment", "=== Video player initialization completed ===");
            
        } catch (Exception e) {
            // Any exception after the build releases and nulls player, so onPause, onResume and
            // setMenuVisibility skip their player calls.
            Log.e("ExerciseFragment", "=== CRITICAL ERROR in video player initialization ===");
            Log.e("ExerciseFragment", "Exception: " + e.getClass().getSimpleName());
            Log.e("ExerciseFragment", "Message: " + e.getMessage());
            Log.e("ExerciseFragment", "Stack trace: ", e);
            
            // Limpar player em caso de erro
            if (player != null) {
                // Release gets its own try, so player is set to null even when release throws.
                try {
                    player.release();
                } catch (Exception cleanupEx) {
                    Log.e("ExerciseFragment", "Error during cleanup: " + cleanupEx.getMessage());
                }
                player = null;
            }
            
            // Para Android 5, mostrar interface de fallback para evitar tela preta
            if (mIsAndroid5) {
                Log.w("ExerciseFragment", "Android 5 detected - showing fallback for video playback failure");
                showFallbackView();
            }
        }
    }
    
    /**
     * Método seguro para obter strings, evitando crashes quando o fragmento está desanexado
     */
    private String getStringSafe(int resourceId) {
        // getString needs an attached context and throws IllegalStateException otherwise. Callers
        // that may run after detach, such as animation end callbacks, get an empty string instead.
        if (isAdded()) {
            return getString(resourceId);
        }
        return "";
    }

    /**
     * Runs from a posted callback, so by then the player may already have been released and
     * nulled. The null check covers that case.
     */
    private void prepareDelayed() {
        try {
            if (player != null) {
                player.prepare();
                Log.d("ExerciseFragment", "Player prepared with delay");
            }
        } catch (Exception e) {
            Log.e("ExerciseFragment", "Error in delayed prepare: " + e.getMessage());
        }
    }

    /**
     * Same posted-callback guard as prepareDelayed, applied to starting playback.
     */
    private void playDelayed() {
        try {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            Log.e("ExerciseFragment", "Error setting playWhenReady: " + e.getMessage());
        }
    }

    /**
     * The page, level and exercise go into the argument bundle so that onCreateView can read them
     * back. Exercise must be Serializable for putSerializable.
     */
    public static ExerciseFragment newInstance(int page, boolean isLast,Exercise exercise,int level) {
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putInt("level", level);
        bundle.putSerializable("exerciseData", exercise);
        // The key is stored only when true, because onCreateView tests its presence with
        // containsKey and never reads its value.
        if (isLast)
            bundle.putBoolean("isLast", true);
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        exerciseFragment.setArguments(bundle);
        return exerciseFragment;
    }

    /**
     * Taps on the video toggle the exercise timer only in PLAY. In START, PAUSE and REST a tap
     * does nothing.
     */
    private void onPlayClicked(View view) {
        if (state == ExerciseState.PLAY) {
            binding.exerciseView.togglePlayback();
        }
    }

    /**
     * Handler for the start button. It acts only on page 0 while restCompleted is false: it enters
     * REST, swaps the exercise view for the rest view, starts the rest and hides the button.
     */
    private void onRestClicked(View view) {
        if (getPage() == 0 && !restCompleted) {
            state = ExerciseState.REST;
            binding.exerciseView.setVisibility(View.INVISIBLE);
            binding.restView.setVisibility(View.VISIBLE);
            // The guard above makes getPage() == 0 true here, so startRest always receives true as
            // its first argument. The second argument is true unless the activity's navigation
            // type is NATURAL_RIGHT.
            binding.restView.startRest(getPage() == 0, activity.getNavigationType() != ExerciseActivity.NavigationType.NATURAL_RIGHT);
            binding.startButton.setVisibility(View.GONE);
            binding.exerciseView.setFirstTime(false);
        }
    }

    /**
     * The finally block nulls the field even when stop or release throws.
     */
    private void releasePlayerAndroid5() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                Log.d("ExerciseFragment", "Player stopped and released successfully (Android 5)");
            }
        } catch (Exception e) {
            Log.e("ExerciseFragment", "Error in delayed stop: " + e.getMessage());
        } finally {
            player = null;
            Log.d("ExerciseFragment", "Player reference set to null (Android 5)");
        }
    }
    
    /**
     * Logs the device, the Android version, the ABI and the H.264 codecs. Any exception is caught
     * and logged, so the fallback path never fails because of this diagnostic.
     */
    private void logCodecCapabilities() {
        try {
            Log.d("ExerciseFragment", "=== Device Codec Capabilities ===");
            Log.d("ExerciseFragment", "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            Log.d("ExerciseFragment", "Android Version: " + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")");
            Log.d("ExerciseFragment", "CPU Architecture: " + android.os.Build.CPU_ABI);
            
            // Listar codecs disponíveis
            android.media.MediaCodecList codecList = new android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS);
            android.media.MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
            
            Log.d("ExerciseFragment", "Available codecs count: " + codecInfos.length);
            
            // Codecs H.264
            for (android.media.MediaCodecInfo codecInfo : codecInfos) {
                // The match is a case-insensitive substring test on the codec name:
                // "OMX.google.h264.decoder" matches through "h264". Encoders and decoders both
                // match, because isEncoder is not checked.
                if (codecInfo.getName().toLowerCase().contains("h264") || 
                    codecInfo.getName().toLowerCase().contains("avc")) {
                    Log.d("ExerciseFragment", "H.264 codec found: " + codecInfo.getName());
                    Log.d("ExerciseFragment", "Is hardware accelerated: " + codecInfo.isHardwareAccelerated());
                    Log.d("ExerciseFragment", "Is software only: " + codecInfo.isSoftwareOnly());
                }
            }
        } catch (Exception e) {
            Log.e("ExerciseFragment", "Error logging codec capabilities: " + e.getMessage());
        }
    }
    
    /**
     * Drops the current player and builds a new one with eager preparation and the same
     * fallback-enabled renderers factory as initVideoPlayer. It then re-binds the view, reloads
     * the raw resource and prepares.
     */
    private void retryWithSoftwareDecoder() {
        try {
            Log.d("ExerciseFragment", "=== Retrying with software decoder ===");
            
            // Limpar o player atual
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            
            // Recriar player com decoder de software
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(activity);
            
            playerBuilder.setUseLazyPreparation(false);
            
            // Habilitar decoder fallback
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setEnableDecoderFallback(true); // Isso habilita o decoder fallback
            playerBuilder.setRenderersFactory(renderersFactory);
            
            // The new player is prepared but playWhenReady is not set here. It plays once
            // setMenuVisibility or onResume sets it.
            player = playerBuilder.build();
            
            // Anexar ao playerView
            if (binding != null && binding.playerView != null) {
                binding.playerView.setPlayer(player);
            }
            
            // Recarregar media item
            String packageName = activity.getPackageName();
            int resourceId = getResources().getIdentifier(exercise.getImgKey(), "raw", packageName);
            Uri videoUri = Uri.parse("android.resource://" + packageName + "/" + resourceId);
            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            
            player.setMediaItem(mediaItem);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.prepare();
            
            Log.d("ExerciseFragment", "Software decoder retry completed");
            
        } catch (Exception e) {
            // Any failure during the rebuild hides the video through showFallbackView.
            Log.e("ExerciseFragment", "Error in software decoder retry: " + e.getMessage());
            showFallbackView();
        }
    }
    
    /**
     * Fades restView in and exerciseView out in parallel. restView is made visible when its
     * animation starts so that it is drawn during the fade, and exerciseView is hidden only after
     * its own fade ends.
     */
    private void animateToRest() {
        AnimationHelper.getInstance()
                .animateIn(binding.restView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        binding.restView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The rest starts only after restView is fully shown. The first argument
                        // is false here, unlike the page 0 start in onRestClicked.
                        binding.restView.startRest(false, activity.getNavigationType() != ExerciseActivity.NavigationType.NATURAL_RIGHT);
                    }
                });
        AnimationHelper.getInstance()
                .animateOut(binding.exerciseView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        binding.exerciseView.setVisibility(View.INVISIBLE);
                    }
                });
    }
    
    /**
     * Hides the player view and logs codec details. It does nothing when the binding or the view
     * is absent.
     */
    private void showFallbackView() {
        try {
            if (binding != null && binding.playerView != null) {
                // Esconder o player de vídeo
                binding.playerView.setVisibility(View.GONE);
                
                Log.d("ExerciseFragment", "Video player hidden due to Android 5 compatibility issues");
                
                // Log informações para debugging
                logCodecCapabilities();
            }
        } catch (Exception e) {
            Log.e("ExerciseFragment", "Error showing fallback: " + e.getMessage());
        }
    }
    
    /**
     * Mirror of animateToRest: exerciseView fades in and restView fades out.
     */
    private void animateToPlay() {
        AnimationHelper.getInstance()
                .animateIn(binding.exerciseView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        binding.exerciseView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The exercise timer resumes only after exerciseView has fully appeared.
                        binding.exerciseView.togglePlayback();
                    }
                });
        AnimationHelper.getInstance()
                .animateOut(binding.restView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        binding.restView.setVisibility(View.INVISIBLE);
                        // The rest label is reset for the next rest. This callback can run after
                        // detach, hence getStringSafe.
                        binding.restView.setText(getStringSafe(R.string.rest));
                    }
                });
    }

    /**
     * Stops and releases the player and nulls the field. A null player only logs.
     */
    private void releasePlayer() {
        Log.d("ExerciseFragment", "=== Stopping video player ===");
        if (player != null) {
            try {
                Log.d("ExerciseFragment", "Stopping and releasing player...");
                
                // Para Android 5, usar uma estratégia mais segura de cleanup
                if (mIsAndroid5) {
                    Log.d("ExerciseFragment", "Using Android 5 safe cleanup");
                    // Primeiro desanexar do PlayerView para evitar callbacks
                    if (binding != null && binding.playerView != null) {
                        binding.playerView.setPlayer(null);
                    }
                    
                    // Depois usar delay para parar o player
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                        releasePlayerAndroid5();
                    }, 50);
                } else {
                    // Para outras versões do Android, usar cleanup normal
                    player.stop();
                    player.release();
                    Log.d("ExerciseFragment", "Player stopped and released successfully");
                    player = null;
                    Log.d("ExerciseFragment", "Player reference set to null");
                }
            } catch (Exception e) {
                Log.e("ExerciseFragment", "Error stopping player: " + e.getMessage());
                Log.e("ExerciseFragment", "Stack trace: ", e);
                // The field is nulled even on failure, so no later call reaches a half-released
                // player.
                player = null;
            }
        } else {
            Log.d("ExerciseFragment", "Player is already null, nothing to stop");
        }
    }

    /**
     * Finishes the workout only when this is the last page and it is the visible one. For example,
     * a hidden last page does nothing.
     */
    private void finishIfLast() {
        if (isLast && menuVisible) {
            activity.finishWorkout();
        }
    }

    @Override
    public void onPlay() {
        // The state is set before the view starts, so onPlayClicked and onPrimaryAction already
        // treat the exercise as running.
        state = ExerciseState.PLAY;
        binding.exerciseView.play();
    }

    public int getPage() {
        return page;
    }

    @Override
    public void showPlayAnimation() {
        animateToPlay();
    }

    @Override
    public void onNavigate(ExerciseActivity.NavigationType navigationType) {
        // Timers are reset first so that nothing keeps counting on the page being left.
        // MANUAL_RIGHT on the last page tries to finish instead of removing the fragment. Every
        // other case removes this fragment.
        resetControls();
        if (navigationType == ExerciseActivity.NavigationType.MANUAL_RIGHT && isLast) {
            finishIfLast();
        } else {
            removeFragment();
        }
        // The activity is notified in both branches, after the local cleanup.
        activity.onNavigate(navigationType);
    }

    /**
     * In PLAY it pauses the exercise timer. In REST it opens the rest dialog and pauses the rest
     * timer. START and PAUSE do nothing, and the state itself is not changed here.
     */
    public void onPrimaryAction() {
        if (state == ExerciseState.PLAY) {
            binding.exerciseView.pause();
        } else if (state == ExerciseState.REST) {
            // This local page is the pager's current item, which can differ from this fragment's
            // own page field. Only whether it is 0 is passed to the dialog.
            int page = activity.getViewPager().getCurrentItem();
            RestDialogHelper.getInstance(activity)
                    .show(activity, this,
                            activity.getWorkoutData(), this, page == 0);
            binding.restView.pause();
        }
    }

    /**
     * PAUSE resumes the exercise timer and REST resumes the rest timer. State becomes PAUSE only
     * in onPauseRequested.
     */
    public void onSecondaryAction() {
        if (state == ExerciseState.PAUSE) {
            binding.exerciseView.resume();
        } else if (state == ExerciseState.REST) {
            binding.restView.resume();
        }
    }

    /**
     * getFragmentManager returns null once the fragment is not associated with a manager, and then
     * nothing happens. Detach and remove go in one transaction, and commit applies it
     * asynchronously.
     */
    public void removeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Detaching first tears down the view before the removal in the same transaction.
            transaction.detach(this);
            transaction.remove(this);
            transaction.commit();
        }
    }

    @Override
    public void onPauseRequested() {

        // The page is read before resetControls, and the dialog gets the same page == 0 flag as in
        // onPrimaryAction.
        int page = activity.getViewPager().getCurrentItem();
        resetControls();

        RestDialogHelper.getInstance(activity)
                .show(activity, this,
                        activity.getWorkoutData(), this, page == 0);
        // Entering PAUSE makes onSecondaryAction resume the exercise view and makes
        // onPrimaryAction and onPlayClicked ignore input.
        state = ExerciseState.PAUSE;
    }

    @Override
    public void onRestStarted(int repetitions) {
        // Enters REST, reports the repetitions done and the exercise's target count to the
        // activity when attached, then animates to the rest view.
        state = ExerciseState.REST;
        if (activity != null)
            activity.onExerciseCompleted(repetitions, exercise.getRepeatCount());
        animateToRest();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d("ExerciseFragment", "=== onAttach called ===");
        Log.d("ExerciseFragment", "Context type: " + context.getClass().getSimpleName());
        super.onAttach(context);
        // Any Activity context is cast to ExerciseActivity, which throws ClassCastException for
        // another activity type. A non-Activity context leaves activity null.
        if (context instanceof Activity) {
            activity = (ExerciseActivity) context;
            Log.d("ExerciseFragment", "Parent activity set successfully");
        } else {
            Log.e("ExerciseFragment", "Context is not an Activity instance!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ExerciseFragment", "=== onCreateView called ===");
        // attachToRoot is false, so the container attaches the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_exercise, container, false);
        View view = binding.getRoot();
        Log.d("ExerciseFragment", "View inflated successfully");
        
        // Verificar se o PlayerView está presente
        if (binding.playerView != null) {
            Log.d("ExerciseFragment", "PlayerView found in layout");
        } else {
            Log.e("ExerciseFragment", "PlayerView is null in layout!");
        }
        // Requires the bundle from newInstance. The exercise, the page and isLast must be read
        // before initVideoPlayer, which uses the first two.
        exercise = (Exercise) getArguments().get("exerciseData");
        page = getArguments().getInt("page");
        // Only the key's presence counts, matching newInstance, which stores it only when true.
        isLast = getArguments().containsKey("isLast");
        Log.d("ExerciseFragment", "Fragment data loaded - Exercise: " + (exercise != null ? exercise.getName() : "null") + 
               ", Page: " + page + ", IsLast: " + isLast);

        // Inicializar ExoPlayer antes de configurar os listeners
        initVideoPlayer();
        
        // The click listener is attached even if initVideoPlayer returned early. onPlayClicked
        // does not touch the player.
        binding.playerView
                .setOnClickListener(this::onPlayClicked);
        // The rest view receives this fragment as listener, plus the same NATURAL_RIGHT-derived
        // flag that is passed to startRest.
        binding.restView
                .setup(this, binding.restContainer, activity.getNavigationType() != ExerciseActivity.NavigationType.NATURAL_RIGHT);

        binding.exerciseView
                .setTitle(StringResolver.getInstance().resolve(exercise.getName(), activity));
        binding.exerciseView
                .setExerciseNavigationListener(this);
        binding.exerciseView
                .setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),
                        R.color.colorSecondaryText));
        // exerciseView holds this fragment both as its navigation listener and as its timer
        // listener.
        binding.exerciseView
                .setListener(this);
        binding.exerciseView
                .setTime(exercise.getTime());
        binding.exerciseView
                .setRepeatCount(exercise.getRepeatCount());
        binding.exerciseView
                .setToInitialState();
        // Only page 0 shows the start button and is marked as a first run.
        binding.startButton
                .setVisibility(getPage() == 0 ? View.VISIBLE : View.GONE);
        binding.exerciseView
                .setFirstTime(getPage() == 0);
        binding.startButton
                .setOnClickListener(this::onRestClicked);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d("ExerciseFragment", "=== Fragment onDestroy ===");
        super.onDestroy();
        // The player is released on destroy rather than on view destruction. A recreated view
        // builds a new one, and initVideoPlayer releases the old one then.
        resetControls();
        releasePlayer();
    }
    
    @Override
    public void onPause() {
        Log.d("ExerciseFragment", "=== Fragment onPause ===");
        super.onPause();
        if (player != null) {
            Log.d("ExerciseFragment", "Pausing video playback");
            // Only pausing keeps the player and its loaded media, so onResume can continue without
            // preparing again.
            player.setPlayWhenReady(false);
        } else {
            Log.d("ExerciseFragment", "Player is null, cannot pause");
        }
    }
    
    @Override
    public void onResume() {
        Log.d("ExerciseFragment", "=== Fragment onResume ===");
        Log.d("ExerciseFragment", "Fragment visible: " + menuVisible);
        super.onResume();
        // Only the visible page resumes playback, so off-screen pages in memory stay silent.
        if (player != null && menuVisible) {
            Log.d("ExerciseFragment", "Resuming video playback");
            player.setPlayWhenReady(true);
        } else {
            Log.d("ExerciseFragment", "Not resuming playback - Player null: " + (player == null) + ", Fragment visible: " + menuVisible);
        }
    }

    @Override
    public void onLastPageReached() {
        // finishIfLast runs first. The rest label is refreshed only while attached and while the
        // view exists.
        finishIfLast();
        // Atualizar o texto do botão quando chegar na última página
        if (getActivity() != null && binding.restView != null) {
            binding.restView.setText(getStringSafe(R.string.rest));
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Log.d("ExerciseFragment", "=== setMenuVisibility called ===");
        Log.d("ExerciseFragment", "Visible: " + menuVisible + ", Page: " + getPage());
        super.setMenuVisibility(menuVisible);
        // Stored before the branches, so onResume and finishIfLast see the latest visibility.
        this.menuVisible = menuVisible;
        
        // A visible page other than 0 goes straight into REST and plays its video. A visible page
        // 0 stops its player. A hidden page only pauses.
        if (menuVisible) {
            // Fragment está visível
            if (getPage() != 0) {
                Log.d("ExerciseFragment", "Fragment visible - starting rest state for page: " + getPage());
                // Mostrar apenas o botão de descanso
                state = ExerciseState.REST;
                binding.exerciseView.setVisibility(View.INVISIBLE);
                binding.restView.setVisibility(View.VISIBLE);
                // This branch runs only when getPage() != 0, so the first argument is always false
                // here.
                binding.restView.startRest(getPage() == 0 && !restCompleted, 
                            activity.getNavigationType() != ExerciseActivity.NavigationType.NATURAL_RIGHT);
                
                // Iniciar reprodução do vídeo quando visível
                if (player != null) {
                    Log.d("ExerciseFragment", "Starting video playback for visible fragment");
                    player.setPlayWhenReady(true);
                } else {
                    Log.w("ExerciseFragment", "Player is null, cannot start playback");
                }
            } else {
                Log.d("ExerciseFragment", "Fragment visible - stopping video for page 0");
                // Para o vídeo para a página 0
                if (player != null) {
                    // stop() moves the player to the idle state and drops its loaded media. It
                    // plays again only after a later prepare().
                    player.stop();
                } else {
                    Log.w("ExerciseFragment", "Player is null, cannot stop");
                }
            }
        } else {
            // Fragment não está visível, parar reprodução
            Log.d("ExerciseFragment", "Fragment not visible - pausing video");
            if (player != null) {
                // Pausing rather than stopping keeps the loaded media, so the page can resume at
                // once when it becomes visible again.
                player.setPlayWhenReady(false);
            }
        }
    }
}
