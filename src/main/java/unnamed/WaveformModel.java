package unnamed;

public class WaveformModel {
}
